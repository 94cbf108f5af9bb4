package com.garlenex.notification

import com.google.firebase.messaging.FirebaseMessagingService

class FcmTokenListenerService : FirebaseMessagingService() {
    /**
     * Only stored preferences are resent, so if none are saved for the current user, nothing is
     * sent.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // When the FCM token refreshes, synchronize notification preferences with the server
        NotificationHelper.syncNotificationPreferences()
    }
}
