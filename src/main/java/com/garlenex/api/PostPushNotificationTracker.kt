package com.garlenex.api

import okhttp3.FormBody
import org.json.JSONObject

// Posts every field of the notification's "custom" payload to the tracker endpoint.
internal suspend fun GoldstarApi.postPushNotificationTracker(notification: JSONObject) {
    // An empty "custom" object returns here without sending anything.
    val customJson = JSONObject(notification.optString("custom") ?: "{}").also { if (it.length() <= 0) return }
    checkHalLinks()
    val formData = FormBody.Builder().also {
        // Each key is nested under push[custom], so key "id" is sent as push[custom][id].
        customJson.keys().forEach { key ->
            it.add("push[custom][$key]", customJson.optString(key))
        }
    }.build()
    httpClient.execute(buildBodyRequest("${halLinks?.selfLink}app_push_notification_tracker", formData))
}
