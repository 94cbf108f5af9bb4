/*
 * Signs the user out by recording the logout, turning off push notifications, and then, in that
 * call's completion lambda, clearing session preferences and the repository cache, disabling auto
 * sign-in and running the callback.
 */
package com.garlenex.ui.profile

import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.LogEvent
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.PlayServices
import com.garlenex.notification.NotificationHelper
import com.garlenex.preferences
import com.garlenex.repository

object AccountUtil {

    fun logout(callback: (() -> Unit)?) {
        analytics.trackSettingsEvent(Analytics.loggedOutEvent)
        // All clearing waits for this completion lambda, so the optional callback runs only after
        // the session preferences and cache are cleared.
        NotificationHelper.setPushNotificationsEnabled(false, false, false) {
            preferences.clearSessionPrefs()
            SegmentHelper().trackAuthEvent(LogEvent.LOGOUT)
            repository.clearCache()
            PlayServices.Credentials.disableAutoSignIn()
            callback?.invoke()
        }
    }
}
