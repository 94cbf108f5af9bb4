package com.garlenex.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.clearRecentSearches
import com.garlenex.api.getHomePromoCards
import com.garlenex.database.Database
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.GiftCertificateResponse
import com.garlenex.model.rest.response.HoldsResponse
import com.garlenex.model.rest.response.InventoriesResponse
import com.garlenex.model.rest.response.LoginMethodResponse
import com.garlenex.util.runWithContext
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope

open class Repository protected constructor(context: Context) : CoroutineScope {
    private val goldstarApi: GoldstarApi

    private val database: Database

    private val preferences: RepositoryPreferences

    private var users: List<User>

    private var bigCommerceApi: BigCommerceApi? = null

    private var timestamp: Long = 0

    private val tag: String

    private val userUnauthorized: MutableLiveData<UserUnauthorizedException>

    private val httpClient: HttpClient

    suspend fun updateProfilePhoto(file: File?) = runWithContext {
        goldstarApi.updateProfilePhoto(file)
    }

    suspend fun getHoldForShowId(showId: Int): Hold? = runWithContext {
        // Logged-out users and non-positive show ids return null without a network call.
        if (!isLoggedIn || showId <= 0) {
            return@runWithContext null
        }

        // A null holds response counts as no holds, so this returns null rather than failing.
        val holds = getHolds()?.holds ?: emptyList()
        holds.firstOrNull { it.showId == showId }
    }

    val isLoggedIn: Boolean
        get() = goldstarApi.preferences.user != null

    suspend fun validateGiftCertificate(
        code: String?,
        showId: Int,
        quantity: Int
    ): GiftCertificateResponse? =
        runWithContext {
            goldstarApi.postGiftCertificateValidation(code, showId, quantity)
        }

    suspend fun checkLoginMethod(email: String?): LoginMethodResponse? = runWithContext {
        goldstarApi.postCheckLoginMethod(email)
    }

    suspend fun getHolds(): HoldsResponse? = runWithContext {
        if (!isLoggedIn) return@runWithContext null

        val response = goldstarApi.getHolds()
        // Cache the holds in the database
        val holds = response?.holds ?: emptyList()
        // A null response still passes an empty list here.
        database.addHolds(holds)

        response
    }

    val isProduction: Boolean
        get() = environment === GoldstarEnvironment.PROD

    fun clearUser() {
        user = null
    }

    suspend fun getHomePromoCards(
        territory: String?,
        startDate: Date,
        endDate: Date
    ): List<PromoCard> = runWithContext {
        // The request always includes "all-territories" next to the given territory, which may be
        // null.
        val territories = listOf(territory, "all-territories")
        goldstarApi.getHomePromoCards(territories, startDate, endDate)
    }

    @Throws(NotLoggedInException::class)
    suspend fun like(starrable: Starrable?): Star = runWithContext {
        // A null starrable throws the same not-logged-in exception as a logged-out user.
        if (!isLoggedIn || starrable == null) {
            throw NotLoggedInException()
        }

        val star = goldstarApi.postStar(starrable)
        // The new star is set on the passed object before it is returned, so the caller's copy
        // shows it.
        starrable.setStar(star)
        star
    }

    suspend fun clearRecentSearches() {
        runWithContext {
            goldstarApi.clearRecentSearches()
        }
    }

    fun clearRush() {
        rush = null
    }

    suspend fun getInventories(showId: String?): InventoriesResponse? = runWithContext {
        goldstarApi.getInventories(showId)
    }

    private fun log(message: String) {}

    companion object {
        private lateinit var instance: Repository

        /**
         * The application context is stored instead of the caller's, so the shared instance does
         * not hold on to an Activity. Later calls reuse the first instance and ignore their
         * argument.
         */
        fun getInstance(context: Context): Repository {
            if (!::instance.isInitialized) {
                instance = Repository(context.applicationContext)
            }

            return instance
        }
    }
}
