package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.getAvailablePremiumProducts
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.PremiumProduct
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Repository : CoroutineScope {

    private var bigCommerceApi: BigCommerceApi? = null
    private var rush: Rush? = null
    private val tag: String
    private val unauthorizedEvents: MutableLiveData<UserUnauthorizedException>
    private val _rush: MutableLiveData<Rush>
    private val httpClient: HttpClient
    private val goldstarApi: GoldstarApi
    private val siftApi: SiftApi
    private val database: Database
    private val preferences: RepositoryPreferences

    /**
     * The cached user is marked onboarded only after the PUT returns without throwing. Returns
     * null when no user is loaded.
     */
    suspend fun setAccountOnboarded(): User? = runWithContext {
        val gs = goldstarApi
        gs.putAccountOnboarded()
        user?.apply {
            onboarded = true
        }
        user
    }

    /**
     * A stored default territory wins. Otherwise location is tried, then profile, and whichever
     * comes back, null included, is saved.
     */
    suspend fun getAppTerritory(): Territory? = runWithContext {
        var result = database.getDefaultTerritory()
        if (result != null) return@runWithContext result

        result = getLocationTerritory()
        if (result == null) result = getProfileTerritory()

        saveTerritory(result)

        result
    }

    suspend fun getPurchase(purchaseId: Int, url: String? = null, sessionId: String? = null): Purchase? = runWithContext {
        getPurchaseAndSessionId(purchaseId, url, sessionId).first
    }

    suspend fun setAppReviewed(result: AppReviewRequest.Result?) = runWithContext {
        goldstarApi.postAppReviewPerformed(result)
    }

    /**
     * The attendance is returned as fetched, and the database write runs in a separately launched
     * coroutine.
     */
    suspend fun getAttendance(attendanceId: String?): Attendance? = runWithContext {
        goldstarApi.getAttendance(attendanceId).also { attendance ->
            launch {
                database.addAttendance(attendance)
            }
        }
    }

    /**
     * Id 0 is looked up in the database first. On a miss, the key is passed on as the URL.
     */
    suspend fun getPurchase(key: String?, sessionId: String? = null): Purchase? = runWithContext {
        getPurchaseAndSessionId(0, key, sessionId).first
    }

    fun saveTerritory(value: Territory?) = database.addTerritory(value)

    suspend fun getAvailablePremiumProducts(): List<PremiumProduct>? = runWithContext {
        goldstarApi.getAvailablePremiumProducts().toList()
    }

    /**
     * A local hit returns a null session id, since only the web call supplies one.
     */
    suspend fun getPurchaseAndSessionId(purchaseId: Int, url: String? = null, sessionId: String? = null): Pair<Purchase?, String?> = runWithContext {
        logMessage("Getting purchase $purchaseId from database")
        val localPurchase = database.getPurchaseById(purchaseId)
        val result = Pair(localPurchase, null)

        if (localPurchase != null) {
            result
        } else {
            // Without a URL, one is built from the environment base URL, e.g.
            // "<base>/purchases/42".
            val realUrl = url ?: "$apiBaseUrl/purchases/$purchaseId"
            logMessage("Purchase $purchaseId DNE in db, trying the web: $realUrl")

            try {
                getPurchaseAndSessionId(realUrl, sessionId)
            } catch (throwable: Throwable) {
                if (result.first == null) {
                    throw throwable
                } else {
                    logError("Error getting purchase $realUrl", throwable)
                    result
                }
            }
        }
    }

    /**
     * Keeps the field and the LiveData in step. LiveData.setValue must run on the main thread.
     */
    fun setRush(value: Rush?) {
        rush = value
        _rush.value = value
    }

    val apiBaseUrl: String
        get() = goldstarApi.environment.baseUrl

    // Fetches the purchase from the web and stores it in the local database.
    suspend fun getPurchaseAndSessionId(url: String?, sessionId: String?): Pair<Purchase?, String?> = runWithContext {
        val result = goldstarApi.getPurchaseAndSessionId(url, sessionId)
        database.addPurchase(result.first)
        result
    }

}
