// Stand-in for local runs and tests, not the vendor's SDK: OneSignal 4.x as this app calls it. There
// is no push service here: the calls are accepted and do nothing, and no notification arrives; the
// opened-notification handler is kept for the one that does.
package com.onesignal

import android.content.Context
import org.json.JSONObject

object OneSignal {
    enum class LOG_LEVEL { NONE }

    interface OSNotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenedResult?)
    }

    interface OSRemoteNotificationReceivedHandler {
        fun remoteNotificationReceived(context: Context?, notification: OSNotificationReceivedEvent?)
    }

    @JvmStatic
    fun setLogLevel(logCatLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {}

    @JvmStatic
    fun initWithContext(context: Context) {}

    @JvmStatic
    fun setAppId(appId: String) {}

    /** The handler the app registered: a notification the user opens is handed to it. */
    var openedHandler: OSNotificationOpenedHandler? = null
        private set

    @JvmStatic
    fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler?) { openedHandler = handler }

    @JvmStatic
    fun sendTags(tags: JSONObject) {}

    @JvmStatic
    fun sendTag(key: String, value: String) {}

    @JvmStatic
    fun deleteTags(keys: Collection<String>) {}

    @JvmStatic
    fun setExternalUserId(externalId: String) {}

    @JvmStatic
    fun removeExternalUserId() {}

    @JvmStatic
    fun sendOutcome(name: String) {}

    @JvmStatic
    fun sendOutcomeWithValue(name: String, value: Float) {}

    @JvmStatic
    fun disablePush(disable: Boolean) {}
}
