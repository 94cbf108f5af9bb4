package com.garlenex.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.SuggestedVenuesResponse
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class Repository(private val context: Context) : CoroutineScope {

    private var bigCommerceApi: BigCommerceApi? = null

    var rush: Rush? = null
        private set

    private val tag: String

    private val coroutineDispatcher: CoroutineDispatcher

    private val userUnauthorizedException: MutableLiveData<UserUnauthorizedException>

    private val httpClient: HttpClient

    private val goldstarApi: GoldstarApi

    private val preferences: RepositoryPreferences

    //
    // Shows
    //

    suspend fun getShowsForEventId(eventId: Int, eventSlug: String?): List<Show> =
        runWithContext {
            // Cached shows win over the network. The API lookup ignores 404s, so an unknown event
            // yields an empty list instead of an error.
            database.getShowsForEventId(eventId) ?: goldstarApi.getEvent(
                eventSlug,
                ignore404 = true
            )?.upcomingShows ?: listOf()
        }

    //
    // Deep Link
    //

    suspend fun trackDeepLink(url: String?): String? =
        runWithContext {
            goldstarApi.postDeepLinkTracker(url)
        }

    //
    // Coroutine scope
    //

    override val coroutineContext: CoroutineDispatcher
        get() = coroutineDispatcher


    suspend fun getStripeSetupIntentToken(): String? = runWithContext {
        goldstarApi.getStripeSetupIntentToken()
    }

    suspend fun trackPushNotification(data: JSONObject) {
        runWithContext { goldstarApi.trackPushNotification(data) }
    }

    /**
     * Get a list of credit cards that a user can use to checkout
     */
    suspend fun getCreditCards(): CreditCardsResponse = runWithContext {
        goldstarApi.getCreditCards()
    }

    suspend fun getSuggestedCategories(): List<Category> = runWithContext {
        // Entries without a category are dropped. A null response gives an empty list.
        goldstarApi.getSuggestedCategories()?.suggestedCategories?.mapNotNull { it.category }
            ?: listOf()
    }


    //
    // Users
    //

    @Throws(NotLoggedInException::class)
    suspend fun unfollowUser(id: Int): User = runWithContext {
        if (!isLoggedIn) throw NotLoggedInException()

        // The cached followed set is updated only with the user the server returns after a
        // successful delete. A failed call leaves the cache unchanged.
        goldstarApi.deleteUser(id).also { followedUsers.remove(it) }
    }

    /**
     * Get a list of credit cards for a stripeAccountID to checkout.
     */
    suspend fun getCreditCardsForStripeAccount(
        stripeAccountID: String?
    ): CreditCardsResponse =
        runWithContext {
            goldstarApi.getCreditCardsForStripeAccount(stripeAccountID)
        }

    suspend fun getSuggestedVenues(): SuggestedVenuesResponse = runWithContext {
        goldstarApi.getSuggestedVenues()
    }

    //
    // Like
    //

    @Throws(NotLoggedInException::class)
    suspend fun unlike(starrable: Starrable?) {
        runWithContext {
            // Fails before any network call when no user is logged in.
            if (!isLoggedIn) throw NotLoggedInException()

            val star: Star? = starrable?.star

            goldstarApi.deleteStar(star)
            // The star is cleared only after deleteStar returns, so a failed delete leaves the
            // local star in place. A null starrable still reaches deleteStar with a null star.
            starrable?.star = null
        }
    }

}
