package com.garlenex.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.util.runWithContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull

open class GoldstarApi protected constructor(context: Context,
                                             val httpClient: HttpClient,
                                             val preferences: ApiPreferences) {

    companion object {

        /**
         * Stays null until setInstance is called, so callers of getInstance must handle null.
         */
        private var instance: GoldstarApi? = null

        fun getInstance(): GoldstarApi? {
            return instance
        }

        fun setInstance(api: GoldstarApi?) {
            instance = api
        }
    }

    private val mediaType = "application/octet-stream".toMediaTypeOrNull()
    @SuppressLint("HardwareIds")
    open val xAndroidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    var halLinks: HalLinks? = null
    private var apolloClient = createApolloClient("${preferences.baseUrl}/graphql")
    private val apolloClient2 = createDefaultApolloClient()

    // Stripe API Calls

    suspend fun getCreditCardsForStripeAccount(accountName: String?): CreditCardsResponse? = runWithContext {
        checkHalLinks()
        checkUserValid()

        // Falls back to the general credit-card link when no connected card link has this account
        // name, including when the name is null.
        val url = halLinks?.connectedCreditCards?.firstOrNull { it.name == accountName }?.href ?: halLinks?.creditCardsLink

        JsonHelper.fromString(httpClient.execute(buildGetRequest(url)), CreditCardsResponse::class.java)
    }

    // Cancel/Refund API Calls

    suspend fun postEasyCancelPreview(purchase: Purchase?, claimQuantities: Map<Int, Int>): EasyCancelPreviewResponse? = runWithContext {
        checkHalLinks()
        checkUserValid()

        val builder = FormBody.Builder()
        // Each claim adds a claim_id then a quantity field under the same array key, so pairs stay
        // matched only if added in this order. An empty map sends an empty form.
        claimQuantities.forEach { entry ->
            builder.add("cancellation_requests[][claim_id]", entry.key.toString())
            builder.add("cancellation_requests[][quantity]", entry.value.toString())
        }

        JsonHelper.fromString(httpClient.execute(buildFormRequest(purchase?.previewPurchaseCancellationLink, builder)), EasyCancelPreviewResponse::class.java)
    }

    // MARK:- Territory API Calls

    suspend fun getCurrentTerritory(lat: Double, lon: Double): Territory? = runWithContext {
        checkHalLinks()

        val request = buildGetRequest(halLinks?.currentTerritoryLink)

        // A zero latitude or longitude counts as "no location", so neither coordinate is sent,
        // even for a real point on the equator or prime meridian.
        if (lat != 0.0 && lon != 0.0) {
            val parameters = mapOf("lat" to lat.toString(), "lon" to lon.toString())
            request.addQueryParameters(parameters)
        }

        JsonHelper.fromString(httpClient.execute(request), Territory::class.java)
    }

    // MARK:- User/Settings API Calls

    suspend fun postFollowUser(id: Int): User? = runWithContext {
        checkHalLinks()
        checkUserValid()

        val builder = FormBody.Builder()
            .add("id", "$id")
        JsonHelper.fromString(httpClient.execute(buildFormRequest(halLinks?.followsLink, builder)), User::class.java)
    }

    // Event API Calls

    suspend fun getEvent(eventId: String?, forceNetwork: Boolean): Event? = runWithContext {
        checkHalLinks()

        // The event id is used as the full request URL.
        val request = buildGetRequest(eventId)
        if (forceNetwork) {
            request.applyRefererHeader()
        }

        JsonHelper.fromString(httpClient.execute(request), Event::class.java)
    }

    // Misc. API Calls

    suspend fun postForgotPassword(email: String?): String? = runWithContext {
        checkHalLinks()

        // A null email is posted as an empty string.
        val builder = FormBody.Builder().add("lost_password[email]", (email ?: ""))
        httpClient.execute(buildFormRequest(halLinks?.lostPasswordLink, builder))
    }

    // Discovery API Calls

    suspend fun getFeed(): FeedResponse? = runWithContext {
        checkHalLinks()
        checkUserValid()

        // The local environment builds the feed URL from the base URL and ignores the HAL feed
        // link.
        val feed = if (preferences.environment == GoldstarEnvironment.LOCAL) {
            httpClient.execute(buildGetRequest("${preferences.baseUrl}/feed"))
        }
        else {
            httpClient.execute(buildGetRequest(halLinks?.feedLink))
        }

        JsonHelper.fromString(feed, FeedResponse::class.java)
    }

    // Points links at the configured base URL in the local environment, forces https elsewhere
    private fun rewriteBaseUrl(url: String?): String? {
        return when {
            url == null -> null
            preferences.environment == GoldstarEnvironment.LOCAL -> {
                val base = if (url.contains("3000")) {
                    url.replace(Regex("http(s?)://.*:3000"), preferences.baseUrl)
                }
                else {
                    url.replace(Regex("http(s?)://0\\.0\\.0\\.0"), preferences.baseUrl)
                }

                // Local links are then forced to plain http, including any https that came from
                // the base URL.
                base.replace(Regex("https://"), "http://")
            }
            else -> url.replace(Regex("http://"), "https://")
        }
    }

    private fun ApiRequest.applyRefererHeader(): ApiRequest {
        // The stored referrer is sent once and then cleared, so only the first forced-network
        // request after it is set carries a Referer header.
        preferences.referrer?.let {
            addHeader("Referer", it)
            preferences.referrer = null
        }

        return this
    }

    /**
     * With versionName "5.2" and version code 120 this gives "5.2.120". It is null if the lookup
     * throws, and the user-agent then shows "null".
     */
    private val appVersion = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val longVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        "${packageInfo.versionName}.$longVersionCode"
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun ApiRequest.addDefaultHeaders(): ApiRequest = apply {
        addHeader("Accept", "application/hal+json")
            .addHeader("Authorization", "Token token=${preferences.accessToken}")
            .addHeader("user-agent", "Android/${Build.VERSION.SDK_INT} Goldstar/${appVersion}")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("X-ANDROID-ID", xAndroidId)
            .addHeader("Signed-Global-Referrer-Id", preferences.signedGlobalReferrerId)
            .addHeader("X-App-Revision", "20230802")
            .addHeader("Accept-Language", "en-US")
        preferences.appInstanceId?.let { addHeader("App-Instance-Id", it) }
    }

    private fun createDefaultApolloClient(): ApolloClient {
        return ApolloClient.Builder()
            .serverUrl(preferences.graphqlUrl)
            .build()
    }

    private fun checkUserValid() {
        if (!isLoggedIn()) {
            throw IllegalAccessException("User invalid for endpoint")
        }
    }
}
