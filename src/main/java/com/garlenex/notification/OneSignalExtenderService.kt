/*
 * Catches each remote notification OneSignal receives and passes back a changed copy. The copy's
 * builder sets a fixed colour and alerts only once, so updates to a notification already showing
 * make no new sound or vibration.
 */
package com.garlenex.notification

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import java.math.BigInteger

/**
 * Modifies the appearance of a received remote notification.
 */
class OneSignalExtenderService : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(
            context: Context?,
            notification: OSNotificationReceivedEvent?
    ) {
        val mutableNotification = notification?.notification?.mutableCopy()
        // The extender runs on the copy's builder and must return that builder.
        mutableNotification?.setExtender { builder ->
            builder.setColor(BigInteger("fffec200", 16).toInt())
            builder.setOnlyAlertOnce(true)
            builder
        }
        notification?.complete(mutableNotification)
    }
}
