package com.garlenex.api

import android.content.Context
import android.content.SharedPreferences
import com.garlenex.model.GoldstarEnvironment

/**
 * The API settings and session values: the server environment (and the LOCAL server's address),
 * the access token, referrer ids and push token.
 */
class ApiPreferences private constructor(context: Context) {

    private val environmentKey = "environment"
    private val serverAddressKey = "serverAddress"
    private val accessTokenKey = "accessToken"
    private val signedGlobalReferrerIdKey = "signedGlobalReferrerId"
    private val pushTokenKey = "pushToken"
    private val networkLogLevelKey = "networkLogLevel"
    private val prefs: SharedPreferences = context.getSharedPreferences("com.garlenex.api.preferences", Context.MODE_PRIVATE)

    companion object {
        private lateinit var instance: ApiPreferences

        fun getInstance(context: Context): ApiPreferences {
            // Only the first call builds the instance; the application context is kept.
            if (!::instance.isInitialized) {
                instance = ApiPreferences(context.applicationContext)
            }
            return instance
        }
    }

    var environment: GoldstarEnvironment
        get() = prefs.getString(environmentKey, null)
            ?.let { name -> GoldstarEnvironment.values().firstOrNull { it.name == name } }
            ?: GoldstarEnvironment.PROD
        set(value) = prefs.edit().putString(environmentKey, value.name).apply()

    /** Host (and port) of the LOCAL server, as entered under "Set IP address". */
    var serverAddress: String?
        get() = prefs.getString(serverAddressKey, null)
        set(value) = prefs.edit().putString(serverAddressKey, value).apply()

    /** The LOCAL server is reached over plain http at the stored address, the others over https. */
    val baseUrl: String
        get() = environment.let {
            if (it == GoldstarEnvironment.LOCAL) "http://${serverAddress ?: it.host}" else "https://${it.host}"
        }

    /** The promo-card GraphQL server. */
    val graphqlUrl: String
        get() = "$baseUrl/contentful/graphql"

    var accessToken: String?
        get() = prefs.getString(accessTokenKey, null)
        set(value) = prefs.edit().putString(accessTokenKey, value).apply()

    var signedGlobalReferrerId: String?
        get() = prefs.getString(signedGlobalReferrerIdKey, null)
        set(value) = prefs.edit().putString(signedGlobalReferrerIdKey, value).apply()

    var pushToken: String?
        get() = prefs.getString(pushTokenKey, null)
        set(value) = prefs.edit().putString(pushTokenKey, value).apply()

    /** The host of the app or page that opened a deep link, sent once as Referer. */
    var referrer: String? = null

    var appInstanceId: String? = null

    fun setNetworkLogLevel(level: Int) {
        prefs.edit().putInt(networkLogLevelKey, level).apply()
    }

    /** Ends the session: the access token is dropped. */
    fun clear() {
        prefs.edit().remove(accessTokenKey).apply()
    }
}
