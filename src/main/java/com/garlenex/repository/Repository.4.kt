package com.garlenex.repository

import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.getOtherEventsAtVenue
import com.garlenex.api.getOtherEventsFromArtist
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.model.rest.response.EnterLotteryResponse
import com.garlenex.model.rest.response.NotificationRegistrationResponse
import com.garlenex.util.addIfNotNull
import com.garlenex.util.runInScope
import kotlinx.coroutines.CoroutineScope

/**
 * The repository is the single source of truth for all data requested or mutated by the application.
 * Additionally, it is the front-door to the preferences and database.
 */
class Repository : CoroutineScope {
    private var user: User? = null
    private var bigCommerceApi: BigCommerceApi? = null
    private var sessionId: String? = null
    private var accountUpdatedListener: OnAccountUpdatedListener? = null
    private val accessToken: String

    private val httpClient: HttpClient

    private val siftApi: SiftApi

    private val database: Database
    private val goldstarApi: GoldstarApi

    suspend fun deleteHold(holdId:Int): Hold?
    {
        // The server call runs first. If it throws, the block stops and the local hold is kept.
        // The block yields the row removed from the database, not the API result.
        return runInScope {
            goldstarApi.deleteHold(holdId)

            database.deleteHoldById(holdId)
        }
    }

    fun getAccountTypeOrdinal(): Int

    {
        // This is the ordinal of the HTTP client's logging level, so it changes if that enum's
        // constants are reordered.
        return goldstarApi.httpClient.loggingLevel.ordinal
    }

    suspend fun postReview(rating: Float, headline: String?, reviewText: String?): String

    {
        return runInScope {
            goldstarApi
                .postReview(rating, headline, reviewText)
        }
    }

    /**
     * Removes only the local copy. The server-side hold is not touched.
     */
    suspend fun deleteHoldLocally(holdId:Int): Hold? {
        return runInScope { database.deleteHoldById(holdId) }
    }


    suspend fun getNotificationPreferences(deviceId:String?): NotificationRegistrationResponse
    {
        return runInScope { goldstarApi.getNotificationPreferences(deviceId) }
    }

    private val preferences: RepositoryPreferences
    suspend fun prepareForRefund(purchase: Purchase?, lineItemIds: MutableMap<Int, Int>): EasyCancelPreviewResponse
    {
        return runInScope { goldstarApi.postEasyCancelPreview(purchase, lineItemIds) }
    }

    /**
     * Not a suspend function and not wrapped in runInScope, so the delete runs on the caller's
     * thread.
     */
    fun removeFromDatabase(showId:Int)
    {
        database.deleteShow(showId)
    }

    suspend fun getOtherEventsAtVenue(locationId:Int, params:Int): MutableList<Event>?
    {
        return runInScope { goldstarApi.getOtherEventsAtVenue(locationId,params) }
    }

    suspend fun recordLoginToSift(userId:String): String {

        return runInScope { siftApi.postLogin(userId) }
    }

    suspend fun enterLottery(showId:Int,lineItemIds : Map<Int,Int>): EnterLotteryResponse
    {
        return runInScope { goldstarApi.postLottery(showId, lineItemIds) }
    }

    suspend fun getOtherEventsFromArtist(userId:Int, params:Int): MutableList<Event>?
    {
        return runInScope { goldstarApi.getOtherEventsFromArtist(userId,params) }
    }

    suspend fun recordPageViewToSift(pageName:String, userFields: MutableMap<String, String>?):String?
    {
        return runInScope {
            // With no user or no user id, nothing is sent to Sift and the result is null.
            getUser()?.id?.let {
                val result = siftApi.postPageView(
                    it.toString(),
                    pageName,
                    userFields)


                result

            }
        }
    }

    @Throws(NotLoggedInException::class)
    suspend fun followUser(userId:Int): User?
    {
        return runInScope {
            // Checked before any request, so a logged-out caller never reaches the API.
            if(!isLoggedIn()) throw NotLoggedInException()

            // apply passes the response to addIfNotNull for users and still returns that same
            // response.
            goldstarApi.postFollowUser(userId).apply {addIfNotNull(users,this)  }
        }
    }







}
