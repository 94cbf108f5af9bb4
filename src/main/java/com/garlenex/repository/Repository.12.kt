package com.garlenex.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope

class Repository(context: Context) : CoroutineScope {

    companion object

    private val TAG = Repository::class.java.simpleName

    private val preferences = RepositoryPreferences(context)

    private val client: HttpClient

    private val api: GoldstarApi

    private val siftApi: SiftApi

    private val db: Database

    private var bigCommerceApi: BigCommerceApi? = null

    lateinit var user1: MutableList<User>
        private set

    var isInitialized = false
        private set

    val rush: MutableLiveData<Rush?> = MutableLiveData()

    private var sessionId: String? = null

    val hasCurrentUser: Boolean
        get() = db.defaultTerritory != null

    suspend fun addBraintreeCreditCard(
            cardNonce: String,
            billingName: String,
            billingZip: String,
            makeDefaultPayment: Boolean
    ): CreditCard? = runWithContext {
        api.postBraintreeCreditCard(cardNonce, billingName, billingZip, makeDefaultPayment)
    }

    suspend fun getVenue(url: String?): Venue = runWithContext {
        val venue = api.getVenue(url)
        cacheVenue(venue)
        db.saveVenue(venue)
        venue
    }

    suspend fun updateEmailPreferences(mailingLists: List<MailingList>): String? = runWithContext {
        user2.let { api.putUpdateMailingSubscriptions(it, mailingLists) }
    }

    fun rememberTerritory(territory: Territory) {
        var stack: MutableList<Int> = preferences.recentTerritoryIds.toMutableList()
        // An id already remembered leaves the list unchanged, so it is not moved to the front.
        if (territory.id !in stack) {
            // Only keep up to 3 recent territories
            val maxSize = 3
            if (maxSize <= stack.size) {
                // Trims to two entries so the list holds at most three once the new id is added,
                // e.g. [5, 7, 9] plus 2 becomes [2, 5, 7].
                stack = stack.subList(0, maxSize - 1)
            }
            // The newest id goes first, so the list runs from most recent to oldest.
            stack.add(0, territory.id)
            preferences.recentTerritoryIds = stack
        }
    }

    suspend fun getHalLinks(): HalLinks? = runWithContext {
        try {
            api.refreshLinks()
        } catch (e: Exception) {
            // A failed refresh falls back to the last links held. With none held, the error
            // reaches the caller.
            if (halLinks != null) {
                logFailure("Error getting latest HalLinks, using cached response instead", e)
                halLinks
            } else {
                throw e
            }
        }
    }

    suspend fun changeWillCallName(
            purchase: Purchase,
            firstName: String,
            lastName: String,
            wcName: String,
            md5: String?
    ): Purchase? = runWithContext {
        // The patch response is not used. The purchase is fetched again so the caller gets its
        // updated state.
        api.patchWillCallName(firstName, lastName, wcName, purchase.id)
        getPurchaseByKey(purchase.selfLink, md5)
    }

    suspend fun getHold(id: Int, url: String?): Hold? = runWithContext {
        // Logged-out callers get null without touching the database or the network.
        if (isLoggedIn.not()) {
            null
        } else {
            logMessage("Getting hold $id from database")

            // Fall back to the web when the hold is not stored locally
            db.getHoldById(id) ?: run {
                // Without a url, the hold's address is built from the API base and its id.
                val secondChance = url ?: "$apiBaseUrl/holds/$id"
                logMessage("Hold $id DNE in db, trying the web: $secondChance")
                getHold(secondChance)
            }
        }
    }

    suspend fun getHold(url: String?): Hold? = runWithContext {
        if (isLoggedIn.not()) {
            null
        } else {
            api.getHold(url).also {
                // The hold is stored so the next lookup by id is served from the database.
                db.saveHold(it)
            }
        }
    }

    suspend fun updateProfilePhoto(resolver: ContentResolver, uri: Uri?): String? = runWithContext {
        api.uploadProfilePhoto(resolver, uri)
    }

    /**
     * Unlike getHalLinks, a failed refresh here has no cached fallback.
     */
    suspend fun init(): HalLinks? = runWithContext {
        api.refreshLinks()
    }
}
