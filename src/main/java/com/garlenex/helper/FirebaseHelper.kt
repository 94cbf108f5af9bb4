/*
 * Wraps the Firebase services the app uses behind one singleton: it sets up the default
 * FirebaseApp, starts and ends on-device indexing of viewed pages and indexes liked items, reads
 * messaging, analytics and installation ids, and reads Remote Config values over local defaults.
 * All nested objects share the context stored by initialize, so initialize has to run before any
 * of them reads it. RemoteConfig sets its fetch interval and defaults the first time the object is
 * touched. Its getters then return the currently activated values, or the defaults where none were
 * fetched.
 */
package com.garlenex.helper

import android.annotation.SuppressLint
import android.content.Context
import com.garlenex.analytics.SegmentHelper
import com.garlenex.api.ApiPreferences
import com.garlenex.preferences
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.logInfo
import com.garlenex.util.runWithContext
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.builders.Actions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
object FirebaseHelper {
    /**
     * Shared by AppIndexing, InstanceId and RemoteConfig; being lateinit, reading it before
     * initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Must run before the nested objects are used, because it stores the shared context and
     * creates the default FirebaseApp that the getInstance calls below rely on.
     */
    fun initialize(context: Context) {
        this.context = context
        FirebaseApp.initializeApp(context)
    }

    // Older login screen (LoginActivity): the login method it reports, named as the server's
    // login methods are
    object Analytics {
        const val magicLinkLogin = "magic_link"
        const val emailLogin = "password"
        const val facebookLogin = "facebook"
    }

    object AppIndexing {
        fun startIndexing(title: String?, href: String?) {
            // Skip when title or href is null or blank
            if (!title.isNotNullOrBlank() || !href.isNotNullOrBlank()) {
                return
            }

            try {
                // The non-greedy pattern strips each tag on its own, so "<b>Jazz</b> Night"
                // becomes "Jazz Night" rather than losing everything between the first < and the
                // last >.
                val cleanTitle = title!!.replace("\\<.*?\\>".toRegex(), "")
                val action = Actions.newView(cleanTitle, href!!) // Action comes from Actions class of the com.google.firebase.appindexing.builders package

                logInfo(this, "Starting app indexing using FirebaseAppIndex\n\t$cleanTitle: $href")
                // Any exception here is caught and logged, including one from an uninitialized
                // context, so a failure to index never reaches the caller.
                FirebaseUserActions.getInstance(context).start(action) // Starts the view action
            } catch (e: Exception) {
                logError(this, "Error starting app indexing", e)
            }
        }

        fun stopIndexing(title: String?, href: String?) {
            // Skip when title or href is null or blank
            if (!title.isNotNullOrBlank() || !href.isNotNullOrBlank()) {
                return
            }

            try {
                val cleanTitle = title!!.replace("\\<.*?\\>".toRegex(), "")
                // The action is rebuilt from the same cleaned title and href as in startIndexing,
                // so passing the same values gives the same view action that was started.
                val action = Actions.newView(cleanTitle, href!!)

                logInfo(this, "Stopping app indexing using FirebaseUserActions\n\t$cleanTitle: $href")
                FirebaseUserActions.getInstance(context).end(action) // Ends the view action
            } catch (e: Exception) {
                logError(this, "Error stopping app indexing", e)
            }
        }

        // Older like indexing (LikeIndexingUpdateReceiver/Service): the user's likes in the app's
        // on-device index, rebuilt when Google Play services asks for it

        /** Google Play services' request to (re)index the app's content. */
        fun shouldIndex(intent: android.content.Intent?) =
            intent?.action == com.google.firebase.appindexing.FirebaseAppIndex.ACTION_UPDATE_INDEX

        /**
         * Indexes the liked events, venues and categories by name (tags removed, as in
         * startIndexing) and link; one without a name or a link is skipped.
         */
        fun indexLikes(stars: List<com.garlenex.model.rest.bean.Star>) {
            // Items that are not an Event, Venue or Category, and any whose name or link is null
            // or blank, are dropped. For example, three likes with one unnamed venue give two
            // indexables.
            val indexables = stars.mapNotNull { star ->
                val (title, href) = when (val item = star.starrableItem) {
                    is com.garlenex.model.rest.bean.Event -> item.title to item.selfLink
                    is com.garlenex.model.rest.bean.Venue -> item.name to item.self?.href
                    is com.garlenex.model.rest.bean.Category -> item.name to item.self?.href
                    else -> null to null
                }
                if (title.isNotNullOrBlank() && href.isNotNullOrBlank()) {
                    com.google.firebase.appindexing.builders.Indexables.newSimple(title!!.replace("\\<.*?\\>".toRegex(), ""), href!!)
                } else null
            }
            // Only the index update is guarded. With an empty list, update is still called, with
            // no arguments.
            try {
                logInfo(this, "Indexing ${indexables.size} likes using FirebaseAppIndex")
                com.google.firebase.appindexing.FirebaseAppIndex.getInstance(context).update(*indexables.toTypedArray())
            } catch (e: Exception) {
                logError(this, "Error indexing likes", e)
            }
        }

        /** Removes the indexed likes, so the index holds none until they are indexed again. */
        fun deleteAllLikes() {
            try {
                com.google.firebase.appindexing.FirebaseAppIndex.getInstance(context).removeAll()
            } catch (e: Exception) {
                logError(this, "Error removing indexed likes", e)
            }
        }
    }

    object CloudMessaging {
        /**
         * A failed token request is logged and turned into null instead of being thrown.
         */
        suspend fun getFcmToken(): String? = runWithContext {
            try {
                FirebaseMessaging.getInstance().token.await()
            } catch (t: Throwable) {
                logError(this, "Error getting FCM token", t)
                null
            }
        }
    }

    object InstanceId {
        suspend fun getAppInstanceId(): String? = runWithContext {
            try {
                // Reads the shared context, so it needs initialize to have run; any failure gives
                // null.
                FirebaseAnalytics.getInstance(context).appInstanceId.await()
            } catch (t: Throwable) {
                logError(this, "Error getting Firebase app instance id", t)
                null
            }
        }

        suspend fun getInstanceId(): String? = runWithContext {
            try {
                // Uses the installation id from FirebaseInstallations, which does not need the
                // shared context; null on failure.
                FirebaseInstallations.getInstance().id.await()
            } catch (t: Throwable) {
                logError(this, "Error getting Firebase instance id", t)
                null
            }
        }
    }

    object RemoteConfig {
        /**
         * Of the keys below, only five have local defaults. The others fall back to Remote
         * Config's static defaults (false, empty string or 0) until a value is fetched.
         */
        private const val rewardsSiteCardKey = "android_rewards_site_card"
        private const val enableRewardsKey = "android_enable_rewards"
        private const val caResOptOutFormKey = "ca_res_opt_out_form"
        private const val twoForTuesdaysPromoCardKey = "two_for_tuesdays_promo_card"
        private const val minVersionKey = "android_min_version"
        private const val supportedVersionKey = "android_supported_version"

        private const val oauthClientIdProdKey = "oauth_client_id_prod"
        private const val oauthClientSecretProdKey = "oauth_client_secret_prod"
        private const val oauthClientIdStagingKey = "oauth_client_id_staging"
        private const val oauthClientSecretStagingKey = "oauth_client_secret_staging"

        private const val premiumInCheckoutKey = "premium_in_checkout"

        private const val bigCommerceAccessTokenKey = "big_commerce_access_token"
        private const val bigCommerceClientIdKey = "big_commerce_client_id"
        private const val bigCommerceStoreHashKey = "big_commerce_store_hash"

        private const val useWebviewCheckoutKey = "android_use_webview_checkout"

        /**
         * Registered after the settings step, so android_min_version reads 0 and
         * android_supported_version reads 23 until fetched values are activated.
         */
        private val defaults = mapOf(
            rewardsSiteCardKey to false,
            enableRewardsKey to false,
            twoForTuesdaysPromoCardKey to false,
            minVersionKey to 0,
            supportedVersionKey to 23,
        )

        /**
         * Obtained when RemoteConfig is first accessed, which needs the default FirebaseApp that
         * initialize creates.
         */
        private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        init {
            // Six hours is 21600 seconds; fetchAndActivate calls within that window reuse the
            // cached fetch instead of contacting the server.
            val cacheExpiration: Long = TimeUnit.HOURS.toSeconds(6)

            val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build()

            // continueWithTask runs applyDefaults whether or not the settings task succeeded, so
            // logInitError only sees the outcome of setting the defaults.
            remoteConfig.setConfigSettingsAsync(settings)
                .continueWithTask(::applyDefaults)
                .addOnCompleteListener(::logInitError)

            // Runs on the main dispatcher after init returns, and stores the analytics app
            // instance id, or null if it could not be read, in ApiPreferences.
            MainScope().launch {
                val prefs = ApiPreferences.getInstance(context)
                prefs.appInstanceId = InstanceId.getAppInstanceId()
            }
        }

        /**
         * The incoming task is ignored, so a failed settings step does not stop the defaults from
         * being set.
         */
        private fun applyDefaults(task: Task<*>): Task<Void> {
            return remoteConfig.setDefaultsAsync(defaults) // Sets defaults to Firebase config
        }

        private fun logInitError(task: Task<*>) {
            if (!task.isSuccessful) {
                logError(this, "Error initializing Remote Config", task.exception)
            }
        }

        /**
         * @param prod true for the production client id, false for the staging one
         */
        private fun resolveClientId(prod: Boolean): String = if (prod) {
            remoteConfig.getString(oauthClientIdProdKey)
        } else {
            remoteConfig.getString(oauthClientIdStagingKey)
        }

        private fun resolveClientSecret(prod: Boolean): String = if (prod) {
            remoteConfig.getString(oauthClientSecretProdKey)
        } else {
            remoteConfig.getString(oauthClientSecretStagingKey)
        }

        /**
         * fetchAndActivate gives false when nothing new was activated, for example when the values
         * were already active. A failed fetch throws out of await to the caller.
         */
        suspend fun fetchValuesAsync(): Unit = runWithContext {
            val successful = remoteConfig.fetchAndActivate().await()
            if (successful) logInfo(this, "Remote Config fetched and activated asynchronously") else logInfo(this, "Either no Remote Config found async or it was already activated")
        }

        /**
         * The fetch is launched without waiting for it, and its errors are only logged. identify
         * runs straight away, usually before the fetch has finished.
         */
        fun fetchValuesInBackground() {
            MainScope()
                .launch { try { fetchValuesAsync() } catch (t: Throwable) { logError(this, "Error fetching new RemoteConfig", t) } }

            SegmentHelper().identify()
        }

        /**
         * Every key, defaults included, is turned into a string and then filtered to names
         * starting with android. For example, android_supported_version with no fetched value
         * appears as "23".
         */
        val androidValues: Map<String, String>
            get() = remoteConfig.all
                .mapValues { (_, value) -> value.asString() }
                .filterKeys { it.startsWith("android") }

        /**
         * There is no local default, so the three BigCommerce values are empty strings until
         * fetched and activated.
         */
        val bigCommerceAccessToken: String
            get() = remoteConfig.getString(bigCommerceAccessTokenKey)

        val bigCommerceClientId: String
            get() = remoteConfig.getString(bigCommerceClientIdKey)

        val bigCommerceStoreHash: String
            get() = remoteConfig.getString(bigCommerceStoreHashKey)

        /**
         * Falls back to the local default 0 when no value has been fetched.
         */
        val minVersion: Long
            get() = remoteConfig.getLong(minVersionKey)

        /**
         * Fetches first, so the pair reflects the latest activated values. Inside the six-hour
         * interval the cached values are used, and a fetch failure propagates before any pair is
         * built.
         */
        suspend fun getOauthCredentials(prod: Boolean): Pair<String, String> = runWithContext {
            fetchValuesAsync()
            Pair(first = resolveClientId(prod), second = resolveClientSecret(prod))
        }

        val isEnableRewards: Boolean
            get() = remoteConfig.getBoolean(enableRewardsKey)

        val isCaResOptOutForm: Boolean
            get() = remoteConfig.getBoolean(caResOptOutFormKey)

        /**
         * True when either the remote flag or the locally stored preference is set, so the
         * preference can turn it on while the remote flag is false.
         */
        val isPremiumInCheckout: Boolean
            get() = remoteConfig.getBoolean(premiumInCheckoutKey) || preferences.getRcPremiumInCheckout()

        /**
         * Read by a literal key that is not among the constants above; empty until fetched.
         */
        val stripeKey: String
            get() = remoteConfig.getString("stripe_key_prod")

        /**
         * Falls back to the local default 23 when no value has been fetched.
         */
        val supportedVersion: Long
            get() = remoteConfig.getLong(supportedVersionKey)

        /**
         * There is no local default, so this is false until the key is fetched and activated.
         */
        val isUseWebviewCheckout: Boolean
            get() = remoteConfig.getBoolean(useWebviewCheckoutKey)
    }
}
