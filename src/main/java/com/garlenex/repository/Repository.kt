package com.garlenex.repository

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.garlenex.api.ApiPreferences
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.runWithContext
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class Repository protected constructor(context: Context) : CoroutineScope {

    private val logTag = javaClass.simpleName

    companion object {
        private lateinit var instance: Repository

        fun getInstance(context: Context): Repository {

            // Only the first caller's context is used. Later calls return the same instance and
            // ignore their argument.
            if (!::instance.isInitialized) {
                // The application context is kept rather than the caller's, so a singleton that
                // lives as long as the process does not hold on to an Activity.
                instance = Repository(context.applicationContext)
            }

            return instance
        }
    }

    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
    var initialized = false
        private set

    private val httpClient: HttpClient
    private val goldstarApi: GoldstarApi
    private var bigCommerceApi: BigCommerceApi? = null
    private val siftApi: SiftApi
    private val database: Database
    private val repositoryPreferences: RepositoryPreferences
    private var user: User? = null
    private var accountUpdatedListener: OnAccountUpdatedListener? = null
    private var lastRefreshTime: Long = 0
    private var rush: Rush? = null
    private var sessionId: String? = null
    private var users: List<User> = ArrayList()
    private val userLiveData: MutableLiveData<User> = MutableLiveData()
    private val unauthorizedEvents: MutableLiveData<UserUnauthorizedException> = MutableLiveData()
    private val rush2: MutableLiveData<Rush> = MutableLiveData()

    // Initialization

    init {
        val cache = GoldstarApi.createHttpCache(context)
        val apiPreferences = ApiPreferences.getOrCreate(context)

        httpClient = HttpClient.getOrCreate(
            client = GoldstarApi.createHttpClient(cache),
            preferences = apiPreferences
        )

        goldstarApi = GoldstarApi.getOrCreate(context, httpClient, apiPreferences)
        siftApi = SiftApi.getOrCreate(context, httpClient)
        database = Database.getOrCreate(context, environment)
        repositoryPreferences = RepositoryPreferences.getOrCreate(context)
        // Initialize the repository in a coroutine
        launch {
            updateCategories()
            // This is set only after the category update returns. If that update throws, the flag
            // stays false.
            initialized = true
        }
    }

    private suspend fun updateCategories() {

        runWithContext {
            // Refresh categories every 24 hours
            val now = Date().time
            // lastRefreshTime is kept only in memory and starts at 0, so the first check in each
            // process always refreshes. For example, now minus 0 is far more than 86,400,000 ms.
            val shouldRefresh = now - lastRefreshTime >= TimeUnit.HOURS.toMillis(24)

            if (!database.hasCategories() || shouldRefresh) {
                // The timestamp is recorded before the request. If the request fails, it is not
                // retried for 24 hours unless the database has no categories.
                lastRefreshTime = now
                val response = goldstarApi.getCategories()
                database.saveCategories(response?.categories ?: emptyList())
            }
        }
    }

    // API endpoints

    private suspend fun updateNotificationPreferences(deviceToken: String?, platformNotificationsEnabled: Boolean, showPromoNotifications: Boolean): String {
        return runWithContext {
            goldstarApi.putNotificationRegistration(
                deviceToken = deviceToken,
                platformNotificationsEnabled = platformNotificationsEnabled,
                showPromoNotifications = showPromoNotifications)
        }
    }

    private suspend fun checkIfStarrablesLiked(starrables: List<Starrable>) {
        if (!isLoggedIn) return
        val starsResponse = try {
            goldstarApi.getStarsCreatedFor(starrables)
        } catch (e: Exception) {
            // If the request fails, every starrable keeps its current star.
            return
        }
        try {
            for (starrable in starrables) {
                var star: Star? = null
                for (likedStarrable in starsResponse?.stars.orEmpty()) {
                    // A match needs both the id and the type to agree.
                    if (likedStarrable.starrableId == starrable.starId() && likedStarrable.starrableType == starrable.starType()) {
                        star = likedStarrable
                        break
                    }
                }
                // A starrable with no match gets null, which clears any star it had before.
                starrable.setStar(star)
            }
        } catch (ignored: Exception) { }
    }

    private suspend fun checkIfVenueLiked(venue: Venue?) {
        runWithContext {
            if (!isLoggedIn) return@runWithContext
            if (venue == null) return@runWithContext
            val starsResponse = try {
                goldstarApi.getStarsCreatedForVenue(venue)
            } catch (e: Exception) {
                return@runWithContext
            }
            try {
                // Only the first star returned is used. An empty or null response clears the
                // venue's star.
                venue.setStar(starsResponse?.stars?.firstOrNull())
            } catch (ignored: Exception) { }
        }
    }

    private fun logE(message: String?, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(logTag, message, throwable)
        } else {
            Log.e(logTag, message ?: "")
        }
    }

    suspend fun confirmEmailChange(confirmationCode: String): String {
        return runWithContext { goldstarApi.confirmEmailChange(confirmationCode) }
    }
}
