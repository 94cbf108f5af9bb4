// Stand-in for local runs and tests, not the vendor's SDK: OneSignal 4.x notification types (see
// OneSignal.kt). Nothing creates them here but a caller that builds one.
package com.onesignal

import androidx.core.app.NotificationCompat

open class OSNotification(
    val templateName: String?,
    val body: String?,
    val rawPayload: String?,
) {
    fun mutableCopy(): OSMutableNotification = OSMutableNotification(templateName, body, rawPayload)
}

/**
 * No notification is shown here, so an extender has nothing to style.
 */
class OSMutableNotification(templateName: String?, body: String?, rawPayload: String?) :
    OSNotification(templateName, body, rawPayload) {

    fun setExtender(extender: NotificationCompat.Extender?) {}
}

class OSNotificationOpenedResult(val notification: OSNotification)

/**
 * Completing the event would show the notification; there is no tray here to show it in.
 */
class OSNotificationReceivedEvent(val notification: OSNotification) {
    fun complete(notification: OSNotification?) {}
}
