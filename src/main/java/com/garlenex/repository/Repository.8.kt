package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.getCategoryPromoCards
import com.garlenex.api.getSearchSuggestions
import com.garlenex.api.setPurchaseAttended
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import java.util.Date

class Repository : CoroutineScope {

    private val tag: String

    private val httpClient: HttpClient

    private val database: Database

    private val preferences: RepositoryPreferences

    private val rush2: MutableLiveData<Rush?>

    private val goldstarApi: GoldstarApi

    private val siftApi: SiftApi

    private var bigCommerceApi: BigCommerceApi? = null

    private var sessionId: String? = null

    fun setSessionId(sessionId: String?){
        this.sessionId = sessionId
    }

    fun setPushToken(token: String?) {
        goldstarApi.preferences.pushToken = token
    }


    //Search Suggestions
    suspend fun getSearchSuggestions(query: String, count: Int) = runWithContext {
        goldstarApi.getSearchSuggestions(query, count)
    }


    // Promo cards for the given category plus those shown in every territory
    suspend fun getCategoryPromoCards(category: String?, start: Date, end: Date)  = runWithContext {
        goldstarApi.getCategoryPromoCards(listOf(category, "all-territories"), start, end)
    }

    suspend fun getShow(id: Int, showsLink: String? = null): Show? = runWithContext {
        log("Getting show $id from database")
        var show = database.getShowById(id)
        // The database is checked first, so the network is used only on a local miss.
        if (show == null) {
            //try the web
            val url = showsLink ?: "${getApiBaseUrl()}/shows/$id"
            log("Show $id DNE in db, trying the web: $url")
            show = getShow(url)
        }
        show
    }

    suspend fun getShow(url: String?): Show? = runWithContext {
        goldstarApi.getShow(url)
    }

    suspend fun signUpViaEmail(email: String?, password: String?, name:String?) = runWithContext {
        goldstarApi.postSignup(email, password, name)
    }

    fun getTerritories(): List<Territory> = database.getTerritoryList()

    fun getCurrentTerritory(): Territory? = database.getDefaultTerritory()


    suspend fun setUserBlocked(user: User?, blocked: Boolean): User? = runWithContext {
        // Returns null when logged out or when user is null. Otherwise the block or unblock link
        // is chosen by the blocked flag.
        if (isLoggedIn()) {
            val link = if (blocked) {
                user?.getBlockLink()
            } else {
                user?.getUnblockLink()
            }
            user?.let { goldstarApi.postUserBlocked(link) }
        } else {
            null
        }
    }

    fun initBigCommerceApi(accessToken: String, clientId: String, storeHash: String) {
        // Only the first call builds the client. Credentials passed to later calls are ignored.
        if (bigCommerceApi == null) {
            bigCommerceApi = BigCommerceApi(httpClient, accessToken, clientId, storeHash)
        }
    }

    fun getEvent(eventId: Int): Event? {
        return database.getEventById(eventId)
    }

    suspend fun getCategoryForSlug(slug: String?): Category? = runWithContext {
        // Category lookups wait for initialization so the database read does not run before it
        // completes.
        ensureInitialized()
        database.getCategoryForSlug(slug)
    }

    suspend fun getCategoryForId(id: Int): Category? = runWithContext {
        ensureInitialized()
        database.getCategoryForId(id)
    }


    fun getHalLinks(): HalLinks? {
        return goldstarApi.getHalLinks()
    }


    val rushLiveData get() = rush2


    suspend fun getReviews(link: String?) = runWithContext {
        goldstarApi.getReviews(link)
    }

    suspend fun toggleRushEventAlert(eventId: Int, setAlert: Boolean): Rush? = runWithContext {
        val pushToken = goldstarApi.preferences.pushToken
        log("Getting Rush for event: $eventId")
        var rush: Rush? = null
        when {
            // Only proceeds if the device list is already loaded, or if the HAL links expose a
            // user-devices link and the user is logged in. Otherwise this returns null without
            // calling the server.
            goldstarApi.userDevices == null && (getHalLinks()?.userDevices?.href == null || !isLoggedIn()) -> {
                log(
                    "Cannot set rush for event: $eventId - user is not logged in"
                )
            }
            pushToken == null -> {
                log(
                    "Cannot set rush for event: $eventId - device is not registered for push"
                )
            }
            else -> {
                log("Push Token: $pushToken")
                // The alert is tied to the device whose token matches the stored push token. If no
                // device matches, no request is sent and the result stays null.
                val userDevice = goldstarApi.userDevices?.find { it.token == pushToken }
                userDevice?.let {
                    log("Current Device found: ${it.model}")
                    val url = getApiBaseUrl() + "/rush"
                    log("Checking rush status for event: $eventId")
                    rush = goldstarApi.setRush(url, eventId, it.id, setAlert)?.rush
                }
            }
        }
        rush
    }


    suspend fun getRushForEvent(eventId: Int, shouldSetAlerts: Boolean): Rush? = runWithContext {
        val pushToken = goldstarApi.preferences.pushToken
        log("Getting Rush for event: $eventId")
        var rush: Rush? = null
        when {
            // Same gating as toggleRushEventAlert: known devices, or a user-devices link with a
            // logged-in user, and then a push token.
            goldstarApi.userDevices == null && (getHalLinks()?.userDevices?.href == null || !isLoggedIn()) -> log("Not checking rush button status for event: $eventId - user is not logged in")
            pushToken == null -> log("Not checking rush button status for event: $eventId - device is not registered for push")
            else -> {
                log("Push Token: $pushToken")
                val userDevice = goldstarApi.userDevices?.find { it.token == pushToken }
                userDevice?.let { device ->
                    log("Current Device found: ${device.model}")
                    // For example, event 42, device 7 and shouldSetAlerts true give
                    // "<base>/rush/check/42?os=android&device_id=7&isTurnOn=true".
                    var url = getApiBaseUrl() + "/rush/check/$eventId?os=android&device_id=${device.id}"
                    log("Checking rush status for event: $eventId")
                    url = if (shouldSetAlerts) {
                        url.plus("&isTurnOn=true")
                    } else {
                        url.plus("&isTurnOn=false")
                    }
                    // A null response leaves rush as null, so callers cannot tell a failed check
                    // from an event without a rush.
                    goldstarApi.checkRush(url, eventId)?.let {
                        rush = it.rush.also {
                            val rushExists = it != null
                            it?.enabled?.let { enabled ->
                                log("Rush enabled for event: $eventId : $rushExists")
                            }
                        }
                    }
                }
            }
        }
        rush
    }


    suspend fun setPurchaseAsAttended(purchaseId: Int) = runWithContext {
        // This method only marks a purchase as attended. It never clears the flag.
        goldstarApi.setPurchaseAttended(purchaseId, isAttended = true)
    }
}
