/*
 * Keeps the user's push choices in step in three places: local preferences keyed by user id, the
 * OneSignal push subscription, and the server registration tied to the FCM token. The prompt and
 * the sync both go through setPushNotificationsEnabled. That method writes the preferences and the
 * subscription at once, then does the network work on an IO coroutine. A stored record for the
 * current user (id 0 when there is no user) marks the choice as made.
 */
package com.garlenex.notification

import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.helper.FirebaseHelper
import com.garlenex.util.logError
import com.garlenex.util.tintButtonsOnShow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotificationHelper {
    /**
     * True once any choice, on or off, has been stored. With no user, the lookup uses id 0.
     */
    private fun areNotificationsSet(): Boolean =
            preferences.getUserNotificationDataForUserId(repository.getUser()?.id ?: 0) != null

    /**
     * Annotated for API 26, where NotificationChannel exists. The method does not check the
     * version, so callers must.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {
        val name = app.getString(R.string.miscellaneous)
        val channelId = app.getString(R.string.default_notification_channel_id)
        val channel = NotificationChannel(
                channelId,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            enableVibration(true)
        }
        app.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
    }

    fun promptPushNotifications(activity: Activity?) {
        // The dialog needs an Activity. A null Activity does nothing.
        activity ?: return

        // Shows only for a logged-in user with no stored record. Either button stores one, so the
        // user is not asked again.
        if (repository.isLoggedIn && !areNotificationsSet()) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.title_notifications)
                    .setMessage(R.string.desc_notifications)
                    .setPositiveButton(R.string.action_turn_on) { _, _ ->
                        setPushNotificationsEnabled(
                                lifecycleEnabled = true,
                                promotionalEnabled = true,
                                force = false
                        )
                    }
                    .setNegativeButton(R.string.not_now) { _, _ ->
                        setPushNotificationsEnabled(
                                false,
                                promotionalEnabled = false,
                                force = false
                        )
                    }
                    .create()
                    .tintButtonsOnShow()
                    .show()
        }
    }

    fun setPushNotificationsEnabled(
            lifecycleEnabled: Boolean,
            promotionalEnabled: Boolean,
            force: Boolean,
            callback: (() -> Unit)? = null
    ) {
        val userId = repository.getUser()?.id ?: 0
        // True if either category is on. For example, lifecycle off and promotional on still keeps
        // push subscribed and registers with the server.
        val enabled = lifecycleEnabled.or(promotionalEnabled)
        val userData = preferences.getUserNotificationDataForUserId(userId)

        // When not forced and the stored flags already match, all work is skipped. The callback
        // still runs, synchronously on the calling thread.
        if (!force && userData != null &&
                userData.isLifecycleEnabled == lifecycleEnabled &&
                userData.isPromotionalEnabled == promotionalEnabled
        ) {
            callback?.invoke()
        } else {
            // Preferences and the subscription change on the calling thread before any network
            // work, so they keep the new choice even if the server call fails.
            analytics.snowplow.trackEnabledToggle(enabled)
            preferences.setUserNotificationData(
                    userId = userId,
                    isLifecycleEnabled = lifecycleEnabled,
                    isPromotionalEnabled = promotionalEnabled
            )
            OneSignalHelper.setSubscription(enabled)

            // The FCM token is needed both to register and to unregister. Any failure, including
            // fetching the token, is logged and swallowed, and the callback still runs.
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                try {
                    val token = FirebaseHelper.CloudMessaging.getFcmToken()

                    if (enabled) {
                        repository.setNotificationPreferences(token, lifecycleEnabled, promotionalEnabled)
                    } else {
                        repository.unregisterPushNotifications(token)
                        // Tags are removed only when everything is turned off. Turning
                        // notifications on does not resend them here.
                        OneSignalHelper.deleteTags()
                    }
                } catch (t: Throwable) {
                    logError("Error with notifications", t)
                } finally {
                    // On the main thread, as in the unchanged case above: callers update the UI.
                    withContext(Dispatchers.Main) { callback?.invoke() }
                }
            }
        }
    }

    /**
     * Forces a resend of the stored choice, because the server registration is tied to the token,
     * which may have changed. The force flag stops the unchanged check from skipping it. With no
     * stored record, nothing is sent.
     */
    fun syncNotificationPreferences() {
        val userId = repository.getUser()?.id ?: 0
        val userData = preferences.getUserNotificationDataForUserId(userId)

        if (userData != null) {
            setPushNotificationsEnabled(
                    lifecycleEnabled = userData.isLifecycleEnabled,
                    promotionalEnabled = userData.isPromotionalEnabled,
                    force = true
            )
        }
    }
}
