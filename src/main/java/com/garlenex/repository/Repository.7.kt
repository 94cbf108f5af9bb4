package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.getRecentSearches
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.bigcommerce.Product
import com.garlenex.api.bigcommerce.ProductVariant
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.graphql.fragment.RecentSearches
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.model.rest.response.ReceiptResponse
import com.garlenex.util.runWithContext
import okhttp3.logging.HttpLoggingInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

open class Repository : CoroutineScope {

    /**
     * Coroutines launched in this scope run on the main thread unless they switch context.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private val unauthorizedEvents = MutableLiveData<UserUnauthorizedException>()
    private val httpClient = HttpClient()
    private lateinit var accessToken: String
    private var accountUpdatedListener: OnAccountUpdatedListener? = null
    private lateinit var goldstarApi: GoldstarApi
    private lateinit var siftApi: SiftApi
    private var retailApi: BigCommerceApi? = null
    private lateinit var database: Database
    private lateinit var preferences: RepositoryPreferences

    private var user: User? = null

    suspend fun setDayOfWeekPreferences(dayOfWeek: IntArray): User? {
        return runWithContext {
            goldstarApi.putAccountDayOfWeekPreferences(*dayOfWeek)
            // The user is fetched after the put, so the result reflects the new day preferences.
            getCurrentUser()
        }
    }

    suspend fun getBigCommerceProductVariants(product: Product): List<ProductVariant> {
        return runWithContext {
            // With no retail API set, this returns an empty list instead of failing.
            retailApi?.getProductVariants(product) ?: emptyList()
        }
    }

    suspend fun getPurchaseGroups(email: String?): PurchaseGroupsResponse? {
        return runWithContext {
            goldstarApi.getPurchaseGroups(email)
        }
    }

    fun setEnvironment(env: GoldstarEnvironment) {
        goldstarApi.getPreferences().setEnvironment(env)
        database.validateEnvironment(env)
    }

    suspend fun getBigCommerceProducts(): List<Product> {
        return runWithContext {
            retailApi?.getProducts() ?: emptyList()
        }
    }

    suspend fun getReceipts(email: String?): ReceiptResponse? {
        return runWithContext {
            goldstarApi.getReceipts(email)
        }
    }

    fun setLogLevel(logLevelIndex: Int) {
        // Picks by position in the enum declaration order, so index 0 is NONE. An index outside
        // the enum range throws ArrayIndexOutOfBoundsException.
        val logLevel = HttpLoggingInterceptor.Level.values()[logLevelIndex]
        goldstarApi.getHttpClient().setLoggingLevel(logLevel)
        siftApi.getHttpClient().setLoggingLevel(logLevel)
    }

    suspend fun getBraintreeToken(): String? {
        return runWithContext {
            goldstarApi.getBraintreeToken()
        }
    }

    suspend fun getRecentSearches(): List<RecentSearches.Result> {
        return runWithContext {
            goldstarApi.getRecentSearches()
        }
    }

    fun getUser() : User? {
        return user
    }

    suspend fun getRecentlySetTerritories(): List<Territory> {
        return runWithContext {
            val recentTerritoryIds = preferences.recentTerritoryIds
            val allTerritories = getTerritories()
            // Keeps the order of getTerritories(), not of the recent ids; ids with no matching
            // territory are dropped.
            allTerritories.filter { recentTerritoryIds.contains(it.id) }
        }
    }

    suspend fun setNotificationPreferences(email: String?, notifyEmail: Boolean, notifyPush: Boolean) {
        runWithContext<Unit> {
            val hasExistingPrefs = try {
                getNotificationPreferences(email) != null
            } catch (e: NoNotificationPreferencesException) {
                false
            } catch (e: Exception) {
                logError("Error getting notification preferences", e)
                null
            }

            // The flag is nullable: null means the lookup failed for another reason, which matches
            // neither branch, so nothing is written.
            when (hasExistingPrefs) {
                true -> syncNotificationPreferences(email, notifyEmail, notifyPush)
                false -> {
                    // No preferences yet: register them with the profile territory first
                    val territory = getProfileTerritory()

                    // Without a profile territory, 0 is sent as the id.
                    goldstarApi.putProfileTerritory(territory?.id ?: 0, email)

                    // When both flags are true, only the territory call is made; otherwise the
                    // chosen values are synced right after it.
                    if (!notifyEmail || !notifyPush) {
                        syncNotificationPreferences(email, notifyEmail, notifyPush)
                    }
                }
            }
        }
    }

    fun setAccountUpdatedListener(listener: OnAccountUpdatedListener?) {
        accountUpdatedListener = listener
    }
}
