package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.graphql.ListingsFiltersQuery
import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.Gift
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Repository : CoroutineScope {
    private val database: Database
    private val preferences: RepositoryPreferences

    private val httpClient: HttpClient
    private val goldstarApi: GoldstarApi
    private val siftApi: SiftApi
    private var bigCommerceApi: BigCommerceApi? = null

    private var pushService: String? = null
    private val accessToken: String

    private val unauthorizedEvents: MutableLiveData<UserUnauthorizedException>

    private var user: User? = null

    fun getUser(): User? = user

    private val userLiveData: MutableLiveData<User>

    /**
     * Returns live data holding the current user. It is updated whenever the user is set, so views can observe
     * user changes.
     */
    fun getUserLiveData(): MutableLiveData<User> = userLiveData

    private var accountUpdatedListener: OnAccountUpdatedListener? = null

    suspend fun getPastPurchases(email: String?): PurchasesResponse? = runWithContext {
        val response = goldstarApi.getPastPurchases(email)
        // Every returned purchase is stored locally before the response is handed back. A null
        // response stores nothing.
        response?.purchases?.forEach { database.savePurchase(it) }

        response
    }

    suspend fun recordSignupToSift(token: String, email: String?, userId: String?): String? = runWithContext {
        siftApi.postCreateAccount(token, email, userId)
    }

    /**
     * Returns the user associated with the current session if logged in.
     */
    suspend fun getAccount(cached: Boolean, keepFresh: Boolean, ignoreLocations: Boolean): User? = runWithContext {
        // Don't fetch the user if the API indicates the session is invalid
        if (!goldstarApi.isLoggedIn()) return@runWithContext null

        // Loads the account from the network
        val fetchCall: suspend () -> User? = {
            goldstarApi.getAccount(ignoreLocations).also { setUser(it) }
        }

        // After the first load the user in memory is used, unless cached is set
        if (!cached && isInitialized()) {
            // Without a user in memory, fetch it from the network
            if (getUser() == null) return@runWithContext fetchCall()

            // Unless keep fresh is set, refresh the user in the background
            if (!keepFresh) launch { fetchCall() }
            // This returns the user already in memory without waiting for the background refresh,
            // so it can be older than the server copy. The refresh runs in this repository's
            // scope, so it outlives the caller and updates the user through setUser.
            return@runWithContext getUser()
        }

        // The flag is set before the fetch starts and stays set even if the fetch returns null.
        // After that, non-cached calls use the in-memory path.
        setInitialized(true)
        fetchCall()
    }

    /**
     * Sends a reset password email for the given email address.
     */
    suspend fun sendResetPasswordEmail(email: String?): String? = runWithContext {
        goldstarApi.postForgotPassword(email)
    }

    /**
     * Resets the password for an account with the given token.
     */
    suspend fun resetPassword(token: String?, password: String?): String? = runWithContext {
        goldstarApi.putResetPassword(token, password)
    }

    /**
     * This returns null when the response itself is null.
     */
    suspend fun getPostalCodesWithQuery(query: String?): List<PostalCode>? = runWithContext {
        goldstarApi.getPostalCodes(query)?.postalCodes
    }

    suspend fun getPostalCodesWithLatLong(latitude: Double, longitude: Double): List<PostalCode>? = runWithContext {
        goldstarApi.getPostalCodesByLocation(latitude, longitude)?.postalCodes
    }

    /**
     * Returns live data for errors raised when the user is unauthorized.
     */
    fun getUnauthorizedLiveData(): MutableLiveData<UserUnauthorizedException> = unauthorizedEvents

    suspend fun resendGiftEmail(gift: Gift?): String? = runWithContext {
        goldstarApi.postResendGift(gift)
    }

    /**
     * Attempts to load the possible filters to use for a set of listings search.
     */
    suspend fun getPossibleListingsFilters(
        locationSearchString: String?,
        venueIds: List<Int>?,
        performerCategorySlugs: List<String>?,
        prices: List<FloatRangeArgument>?,
        dates: List<DateRangeArgument>?,
        performerIds: List<Int>?,
        excludeZeroAvailableEventsFromOptions: Int,
    ): ListingsFiltersQuery.ListingsSearch? = runWithContext {
        goldstarApi.getPossibleListingsFilters(
            locationSearchString,
            venueIds,
            performerCategorySlugs,
            prices,
            dates,
            performerIds,
            excludeZeroAvailableEventsFromOptions,
        )
    }

    suspend fun getProfileTerritory(): Territory? = runWithContext {
        val territories = getTerritories()
        // Only the first territory id is used. With no user or no ids the id falls back to 0,
        // which then only matches a territory whose id is 0.
        val userTerritoryId = getUser()?.territoryIds?.firstOrNull() ?: 0
        // If the user's territory is missing, the "National" one is used instead. The result is
        // null when neither is found.
        return@runWithContext territories.find { it.id == userTerritoryId }
            ?: territories.find { it.name == "National" }
    }

    fun setUser(user: User?) {
        // The field is assigned first, so getUser() already returns the new user inside the
        // listener and live data callbacks.
        this.user = user
        accountUpdatedListener?.onAccountUpdated(user)
        userLiveData.m(this.user)
    }
}
