package com.garlenex.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.bigcommerce.Cart
import com.garlenex.api.bigcommerce.ProductVariant
import com.garlenex.api.sift.SiftApi
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Artist
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.response.LoginResponse
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class Repository protected constructor(context: Context) : CoroutineScope {

    companion object {

        private lateinit var instance: Repository

        fun getInstance(context: Context): Repository {
            if (!::instance.isInitialized) {
                // The application context is kept so the singleton never holds on to an activity.
                instance = Repository(context.applicationContext)
            }
            return instance
        }

    }

    private var bigCommerceApi: BigCommerceApi? = null
    private var sessionId: String? = null
    private lateinit var accessToken: String
    private lateinit var unauthorizedEvents: MutableLiveData<UserUnauthorizedException>
    private lateinit var httpClient: HttpClient
    private lateinit var goldstarApi: GoldstarApi
    private lateinit var siftApi: SiftApi
    private lateinit var preferences: RepositoryPreferences

    // Access to Stars
    suspend fun getLikeCreatedFor(starrable: Starrable?): Star? = runWithContext {
        if (!isLoggedIn() || starrable == null) return@runWithContext null
        val starsResponse = goldstarApi.getStarsCreatedFor(listOf(starrable))
        val star = starsResponse?.stars?.firstOrNull()
        // This runs even when nothing comes back, so the item's star is set to null. Only the
        // first returned star is used.
        starrable.setStar(star)
        star
    }

    // Access to BigCommerce
    suspend fun createBigCommerceCart(quantities: Map<ProductVariant, Int>): Cart? = runWithContext {
        // This returns null while no BigCommerce client is set.
        val api = bigCommerceApi ?: return@runWithContext null
        api.createCart(quantities)
    }

    // Access to Goldstar Likes
    suspend fun getLikes(starrableType: String?, id: String?): StarsResponse? = runWithContext {
        if (!isLoggedIn()) return@runWithContext null
        goldstarApi.getStars(starrableType, id)?.also { response ->
            // Stores the fetched likes in the background
            launch {
                // This save runs in the repository's own scope, so the response is returned
                // without waiting for it to finish.
                response.stars?.let { stars -> database.saveStars(stars) }
            }
        }
    }

    // Access to Authentication
    suspend fun loginViaEmail(email: String?, password: String?, deviceId: String?, deviceType: String?): LoginResponse? = runWithContext {
        val response = goldstarApi.postLogin(email = email, password = password, deviceUid = deviceId, deviceType = deviceType)
        // The token is stored before the session refresh and link fetch so both run with it. A
        // null response stores a null token.
        goldstarApi.getCredentials().setAccessToken(response?.accessToken)
        refreshSession(true)
        fetchHalLinks()
        response
    }

    // Access to Bookings
    suspend fun createHold(quantities: Map<Int, Int>, note: String?, localOnly: Boolean): Hold? = runWithContext {
        goldstarApi.postHold(quantities, note, localOnly).apply {
            // Only local holds are saved to the database.
            if (localOnly) {
                database.saveHold(this)
            }
        }
    }

    suspend fun getLikesCreatedFor(collection: List<Starrable>): StarsResponse? = runWithContext {
        if (!isLoggedIn() || collection.isEmpty()) return@runWithContext null
        val starsResponse = goldstarApi.getStarsCreatedFor(collection)

        starsResponse?.stars?.forEach { star ->
            when (star.starrableType) {
                // Ids can repeat across types, so each star is matched on both its type and its
                // id. Only the first matching item gets the star, and stars of any other type are
                // ignored.
                Starrable.eventType -> collection.find { it is Event && it.id == star.starrableId }?.setStar(star)
                Starrable.venueType -> collection.find { it is Venue && it.id == star.starrableId }?.setStar(star)
                Starrable.categoryType -> collection.find { it is Category && it.id == star.starrableId }?.setStar(star)
                Starrable.artistType -> collection.find { it is Artist && it.id == star.starrableId }?.setStar(star)
            }
        }
        starsResponse
    }

    suspend fun loginViaMagicLink(token: String?, email: String?, deviceId: String?): LoginResponse? = runWithContext {
        val response = goldstarApi.postMagicLinkLogin(token = token, email = email, deviceUid = deviceId)
        // As with email login, the token is stored before the session refresh and link fetch.
        goldstarApi.getCredentials().setAccessToken(response?.accessToken)
        refreshSession(true)
        fetchHalLinks()
        response
    }
}
