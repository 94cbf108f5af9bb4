package com.garlenex.api

import android.annotation.SuppressLint
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.garlenex.model.graphql.adapter.DateAdapter
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.BraintreeToken
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.model.rest.response.SuggestedCategoriesResponse
import com.garlenex.model.rest.response.SuggestedVenuesResponse
import com.garlenex.model.rest.response.TerritoriesResponse
import com.garlenex.model.rest.response.TipsResponse
import com.garlenex.util.withCoroutineScope

open class GoldstarApi {

    //
    // Core
    //

    private val baseUrl: String? = null

    lateinit var preferences : ApiPreferences

    private lateinit var httpClient: HttpClient

    @SuppressLint("HardwareIds")
    private lateinit var deviceId: String

    private var halLinks: HalLinks? = null

    private lateinit var apolloClient: ApolloClient

    /**
     * Returns null when the HAL links advertise no stripe vault link, even after checkHalLinks has
     * run.
     */
    suspend fun getStripeSetupIntentToken() : String? = withCoroutineScope {
        checkHalLinks()
        if (getHalLinks()?.stripeVaultTokenLink != null) {
            var link = getHalLinks()?.stripeVaultTokenLink
            // Relative links are resolved against the configured base URL
            if (link != null && !link.startsWith("http")) {
                // Any link not starting with "http" (so "https" also counts as absolute) is joined
                // with no separator, so one side must supply the slash.
                link = "${preferences.getBaseUrl()}$link"
            }
            JsonHelper.fromString(
                string = getHttpClient().execute(buildGetRequest(link)),
                BraintreeToken::class.java
            )?.token
        } else {
            null
        }
    }

    //
    // Notifications
    //

    suspend fun unregisterForNotifications(registrationId: String?) : String = withCoroutineScope {
        checkHalLinks()
        getHttpClient().execute(
            request = buildDeleteRequest(
                "${getHalLinks()?.notificationRegistrationsLink}/${registrationId}"
            )
        )
    }

    //
    // Verb
    //

    suspend fun getSuggestedCategories(): SuggestedCategoriesResponse? = withCoroutineScope {
        checkHalLinks()
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(getHalLinks()?.suggestedCategoriesLink)
            ),
            SuggestedCategoriesResponse::class.java
        )
    }

    suspend fun getSuggestedVenues(): SuggestedVenuesResponse? = withCoroutineScope {
        checkHalLinks()
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(getHalLinks()?.suggestedVenuesLink)
            ),
            SuggestedVenuesResponse::class.java
        )
    }

    suspend fun getTerritories(): TerritoriesResponse? = withCoroutineScope {
        checkHalLinks()
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(getHalLinks()?.territoriesLink)
            ),
            TerritoriesResponse::class.java
        )
    }

    suspend fun getTips(link: String?): TipsResponse? = withCoroutineScope {
        checkHalLinks()
        JsonHelper.fromString(
            string = getHttpClient().execute(buildGetRequest(link)),
            clazz = TipsResponse::class.java
        )
    }

    /**
     * httpClient must already be initialised or the lateinit read throws; Apollo reuses its OkHttp
     * client, and Date scalars go through DateAdapter.
     */
    fun createApolloClient(baseUrl: String): ApolloClient {
        return ApolloClient.Builder()
            .addCustomScalarAdapter(com.garlenex.graphql.type.Date.type, DateAdapter())
            .serverUrl(baseUrl)
            .okHttpClient(httpClient.getOkHttpClient())
            .build()
    }

    //
    // Wallet
    //

    suspend fun getUpcomingPurchases(link: String?): PurchasesResponse? = withCoroutineScope {
        // HAL links are loaded before the user check, so the fallback link below is cached by the
        // time it is read.
        checkHalLinks()
        ensureUserValid()

        // An explicit link, such as a next page, takes precedence over the cached upcoming
        // purchases link.
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(link ?: getHalLinks()?.upcomingPurchasesLink)
            ),
            PurchasesResponse::class.java
        )
    }

    //
    // User (properties)
    //

    suspend fun getUser(link: String?): User? = withCoroutineScope {
        // The caller's link is used unchanged; the HAL check runs only so later calls find the
        // links cached.
        checkHalLinks()
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(link)
            ),
            User::class.java
        )
    }

    /**
     * Calls refreshLinks only while no HAL links are cached; once they are set, every later call
     * reuses them and no request re-fetches them.
     */
    suspend fun checkHalLinks() {
        withCoroutineScope {
            if (getHalLinks() == null) {
                refreshLinks()
            }
        }
    }

    suspend fun getVenue(link: String?): Venue? = withCoroutineScope {
        checkHalLinks()
        JsonHelper.fromString(
            getHttpClient().execute(
                buildGetRequest(link)
            ),
            Venue::class.java
        )
    }

    companion object {
        private var instance: GoldstarApi? = null
    }
}
