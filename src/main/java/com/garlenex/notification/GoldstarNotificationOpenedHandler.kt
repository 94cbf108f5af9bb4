/*
 * Reacts to the user opening a OneSignal notification. It sorts the notification by the prefix of
 * its template name for an analytics event, and sends the raw payload to the repository on a
 * background coroutine, where any failure is caught and logged.
 */
package com.garlenex.notification

import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Handles the notification when the user opens it.
 */
class GoldstarNotificationOpenedHandler : OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        val notification: OSNotification? = result?.notification

        // Prefixes are tested in this order and the first match wins. A null result, notification
        // or template name, or a name with none of the prefixes, gives TYPE_NORMAL. For example,
        // "venue_weekly" gives "venue".
        val notificationType = when {
            notification?.templateName?.startsWith(TYPE_EVENT) == true -> TYPE_EVENT
            notification?.templateName?.startsWith(TYPE_VENUE) == true -> TYPE_VENUE
            notification?.templateName?.startsWith(TYPE_CATEGORY) == true -> TYPE_CATEGORY
            notification?.templateName?.startsWith(TYPE_PURCHASE) == true -> TYPE_PURCHASE
            else -> TYPE_NORMAL
        }
        // With no raw payload, the repository gets an empty JSON object instead of nothing.
        val payloadJson = JSONObject(notification?.rawPayload ?: "{}")

        // A new scope is made for each open and nothing here cancels it, so tracking goes on after
        // this method returns. The analytics call below does not wait for it.
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            try {
                ignoreValues("Tracking push notification open: $payloadJson")
                repository.trackPushNotificationOpen(payloadJson)
            } catch (t: Throwable) {
                logError("Failed to track push notification", t)
            }
        }

        analytics.snowplow.trackPushNotification(notificationType)
        ignoreValues("Message: ${notification?.body}")
    }

    companion object {
        val TYPE_NORMAL = "normal"
        val TYPE_EVENT = "event"
        val TYPE_VENUE = "venue"
        val TYPE_CATEGORY = "category"
        val TYPE_PURCHASE = "purchase"
    }
}
