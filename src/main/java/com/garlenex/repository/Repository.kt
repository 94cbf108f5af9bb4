/*
 * Serves as the app's single data gateway. One shared instance, built through getInstance from the
 * application context, wraps the Goldstar API, an optional BigCommerce store API, the Sift API and
 * a local database, and exposes mostly suspend methods that screens call. Many reads try the
 * database first, fall back to the network and store what they fetch. Several saves and refreshes
 * run in coroutines launched on the repository's own IO-dispatched scope, so callers get their
 * result before the save finishes. Session state lives in the API preferences (access token, push
 * token, environment) and in fields for the user, session id and rush, which setUser and setRush
 * mirror into LiveData. Creation starts a category load that category reads wait for, and its
 * initialized flag also changes how getAccount treats the user in memory.
 */
package com.garlenex.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.apollographql.apollo3.api.Optional
import com.garlenex.api.ApiPreferences
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.bigcommerce.BillingAddress
import com.garlenex.api.bigcommerce.Cart
import com.garlenex.api.bigcommerce.Product
import com.garlenex.api.bigcommerce.ProductVariant
import com.garlenex.api.clearRecentSearches
import com.garlenex.api.getAvailablePremiumProducts
import com.garlenex.api.getCategoryPromoCards
import com.garlenex.api.getDiscoverySectionData
import com.garlenex.api.getDiscoverySectionNames
import com.garlenex.api.getHomePromoCards
import com.garlenex.api.getListingsQL
import com.garlenex.api.getListingsSortMethods
import com.garlenex.api.getMapListingsQL
import com.garlenex.api.getOtherEventsAtVenue
import com.garlenex.api.getOtherEventsFromArtist
import com.garlenex.api.getPossibleListingsFilters
import com.garlenex.api.getRecentSearches
import com.garlenex.api.getRushForEvent
import com.garlenex.api.getSearchSuggestions
import com.garlenex.api.getVenueQL
import com.garlenex.api.setPurchaseAttended
import com.garlenex.api.sift.SiftApi
import com.garlenex.api.subscribeToRushEvent
import com.garlenex.api.unlockRushForEvent
import com.garlenex.api.unsubscribeToRushEvent
import com.garlenex.database.Database
import com.garlenex.graphql.ListingsFiltersQuery
import com.garlenex.graphql.ListingsSortMethodsQuery
import com.garlenex.graphql.SuggestedSectionNamesQuery
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.fragment.RecentSearches
import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.graphql.type.GeoBoundingBoxArgument
import com.garlenex.graphql.type.GeoPointArgument
import com.garlenex.graphql.type.SortMethod
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.graphql.adapter.ContentSectionResponse
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Artist
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Gift
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.PremiumProduct
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.RedVelvetPlan
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.model.rest.response.EnterLotteryResponse
import com.garlenex.model.rest.response.FacebookConnectResponse
import com.garlenex.model.rest.response.FollowersResponse
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.request.FacebookSignupRequest
import com.garlenex.model.rest.request.FacebookLoginRequest
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.model.rest.response.GiftCertificateResponse
import com.garlenex.model.rest.response.HoldsResponse
import com.garlenex.model.rest.response.InventoriesResponse
import com.garlenex.model.rest.response.LoginMethodResponse
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.model.rest.response.LoginResponse
import com.garlenex.model.rest.response.MagicLinkCreationWithHoldResponse
import com.garlenex.model.rest.response.MailingSubscriptionResponse
import com.garlenex.model.rest.response.NotificationRegistrationResponse
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.model.rest.response.ReceiptResponse
import com.garlenex.model.rest.response.RedVelvetPlansResponse
import com.garlenex.model.rest.response.RedVelvetResponse
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.model.rest.response.SuggestedVenuesResponse
import com.garlenex.model.rest.response.TipsResponse
import com.garlenex.model.rest.response.UsersResponse
import com.garlenex.util.addIfNotNull
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

/**
 * The constructor is protected, so instances come from getInstance or a subclass. The repository
 * is itself the CoroutineScope that its background saves and refreshes are launched in.
 */
open class Repository protected constructor(context: Context) : CoroutineScope {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private val logTag = javaClass.simpleName

    companion object {
        /**
         * Assigned once by getInstance; its isInitialized check decides whether a new repository
         * is built.
         */
        private lateinit var instance: Repository

        /**
         * Only the first call builds the repository, from the application context, so a passed
         * Activity is not kept. Every later call returns that same instance and ignores its
         * argument.
         */
        fun getInstance(context: Context): Repository {

            if (!::instance.isInitialized) {
                instance = Repository(context.applicationContext)
            }

            return instance
        }
    }

    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The context holds only the IO dispatcher and no Job, so each coroutine launched from the
     * repository has no parent and nothing here cancels it. An exception thrown inside one is
     * never returned to the code that launched it.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineDispatcher

    /**
     * Set to true when the startup category load succeeds, and also by getAccount's first network
     * fetch. getAccount reads it to decide whether the user in memory may be returned instead of a
     * request.
     */
    var initialized = false
        private set

    private val httpClient: HttpClient
    internal val goldstarApi: GoldstarApi
    /**
     * Null until initBigCommerceApi runs. Until then every BigCommerce method returns null or an
     * empty list and sends nothing.
     */
    private var bigCommerceApi: BigCommerceApi? = null
    private val siftApi: SiftApi
    private val database: Database
    private val preferences: RepositoryPreferences
    /**
     * The signed-in user in memory. Change it through setUser so the listener and userLiveData
     * follow; clearUser changes only this field.
     */
    private var user: User? = null
    private var accountUpdatedListener: OnAccountUpdatedListener? = null
    /**
     * Milliseconds of the last category refresh, kept only in memory. Because it starts at 0, the
     * first updateCategories call in each process refreshes.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Rush from the last unlock, subscribe, unsubscribe or fetch. getRushForEvent(fetch = false)
     * returns it without a request.
     */
    private var rush: Rush? = null
    /**
     * Set by fetchAccount after each account load, or by setSessionId, and returned by
     * getCookieConsent.
     */
    private var sessionId: String? = null
    /**
     * Users added by followUser and removed by unfollowUser.
     */
    private val users: MutableList<User> = ArrayList()
    /** Mutable live data that can be observed for changes to the [user] **/
    private val userLiveData: MutableLiveData<User> = MutableLiveData()
    /**
     * fetchAccount posts the exception here after it logs out on an unauthorized error.
     */
    private val unauthorizedEvents: MutableLiveData<UserUnauthorizedException> = MutableLiveData()
    /**
     * Mirror of the rush field for observers, exposed as rushLiveData. setRush writes both the
     * field and this value; clearRush clears only the field.
     */
    private val rush2: MutableLiveData<Rush?> = MutableLiveData()
    /**
     * Job of the startup category load; ensureInitialized joins it.
     */
    private val initialization: Job

    // Initialization

    init {
        // The cache and API preferences are built first because the shared HttpClient takes both.
        // The Goldstar and Sift APIs are then built on that one client.
        val cache = GoldstarApi.createHttpCache(context)
        val apiPreferences = ApiPreferences.getInstance(context)

        httpClient = HttpClient.getOrCreate(
            client = GoldstarApi.createHttpClient(cache),
            prefs = apiPreferences
        )

        goldstarApi = GoldstarApi.getOrCreate(context, httpClient, apiPreferences)
        siftApi = SiftApi.obtain(context, httpClient)
        // Opened for the environment stored in the API preferences, which getEnvironment reads
        // through goldstarApi, so goldstarApi must be assigned first.
        database = Database.obtain(context, getEnvironment())
        preferences = RepositoryPreferences.obtain(context)
        // Initialize the repository in a coroutine
        initialization = launch {
            try {
                updateCategories()
                initialized = true
            } catch (e: Exception) {
                logError("Error updating categories", e)
            }
        }
    }

    /** Waits for the categories that the repository loads when it is created. */
    private suspend fun ensureInitialized() {
        // join returns when the load ends, whether or not it succeeded, so a caller may then read
        // a category table that is still empty.
        initialization.join()
    }

    private suspend fun updateCategories() {

        runWithContext {
            // Refresh categories every 24 hours
            val now = Date().time
            // Example: with lastRefreshTime at 0 the difference is the whole epoch time, far over
            // 86,400,000 ms, so the first call refreshes. A second call an hour later does not
            // refresh unless the table is empty.
            val shouldRefresh = now - lastRefreshTime >= TimeUnit.HOURS.toMillis(24)

            if (!database.hasCategories() || shouldRefresh) {
                // The time is recorded before the request. A request that fails therefore still
                // counts as the latest refresh, and is not retried within 24 hours while
                // categories remain stored.
                lastRefreshTime = now
                val response = goldstarApi.getCategories()
                // A null response saves an empty list.
                database.saveCategories(response?.categories ?: emptyList())
            }
        }
    }

    // API endpoints

    private suspend fun updateNotificationPreferences(deviceToken: String?, platformNotificationsEnabled: Boolean, showPromoNotifications: Boolean): String? {
        return runWithContext {
            // Sends the device token and both notification switches in one update and returns the
            // response string as is.
            goldstarApi.putNotificationRegistration(
                deviceToken,
                platformNotificationsEnabled,
                showPromoNotifications)
        }
    }

    private suspend fun checkIfStarrablesLiked(starrables: List<Starrable>) {
        // Signed out, nothing is requested and every item keeps whatever star it already had.
        if (!isLoggedIn) return
        val starsResponse = try {
            goldstarApi.getStarsCreatedFor(starrables)
        } catch (e: Exception) {
            // A failed lookup is swallowed and leaves every item unchanged.
            return
        }
        try {
            // Every item's star is replaced, so an item with no match gets null, and both id and
            // type must match. Example: items event 5 and venue 5, with one returned star (id 5,
            // type venue), give the venue that star and the event null.
            for (starrable in starrables) {
                var star: Star? = null
                for (likedStarrable in starsResponse?.stars.orEmpty()) {
                    if (likedStarrable.starrableId == starrable.starId() && likedStarrable.starrableType == starrable.starType()) {
                        star = likedStarrable
                        break
                    }
                }
                starrable.star = star
            }
        } catch (ignored: Exception) { }
    }

    /**
     * Follows the pattern of checkIfStarrablesLiked for a single venue, but takes the first
     * returned star. A null venue, a signed-out user or a failed lookup leaves the venue
     * untouched.
     */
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
                venue.star = starsResponse?.stars?.firstOrNull()
            } catch (ignored: Exception) { }
        }
    }

    /**
     * Without a throwable, a null message is logged as an empty string.
     */
    private fun logE(message: String?, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(logTag, message, throwable)
        } else {
            Log.e(logTag, message ?: "")
        }
    }

    suspend fun confirmEmail(confirmationCode: String): String? {
        return runWithContext { goldstarApi.confirmEmailChange(confirmationCode) }
    }


    // Access to Stars
    suspend fun loadStarFor(starrable: Starrable?): Star? = runWithContext {
        // Returns null without a request when signed out or when no item is given.
        if (!isLoggedIn || starrable == null) return@runWithContext null
        val starsResponse = goldstarApi.getStarsCreatedFor(listOf(starrable))
        val star = starsResponse?.stars?.firstOrNull()
        // The item's star is overwritten, with null when the server returns none. Errors are not
        // caught here, unlike checkIfStarrablesLiked.
        starrable.star = star
        star
    }

    // Access to BigCommerce
    suspend fun createBigCommerceCart(quantities: Map<ProductVariant, Int>): Cart? = runWithContext {
        // Null while the BigCommerce API has not been set up by initBigCommerceApi.
        val api = bigCommerceApi ?: return@runWithContext null
        api.createCart(quantities)
    }

    // Access to Goldstar Likes
    suspend fun getLikes(starrableType: String?, id: String?): StarsResponse? = runWithContext {
        if (!isLoggedIn) return@runWithContext null
        // The response is returned before the background save finishes. A null response or a null
        // star list saves nothing.
        goldstarApi.getStars(starrableType, id)?.also { response ->
            // Stores the fetched likes in the background
            launch {
                response.stars?.let { stars -> database.saveStars(stars) }
            }
        }
    }

    // Access to Authentication
    suspend fun loginViaEmail(email: String?, password: String?, clientId: String?, clientSecret: String?): LoginResponse? = runWithContext {
        // A null response stores a null access token. The account and HAL links then load in that
        // order: fetchAccount rethrows only an unauthorized error, after logging out, and
        // fetchHalLinks throws only when no links are cached.
        val response = goldstarApi.postLogin(email = email, password = password, clientId = clientId, clientSecret = clientSecret)
        goldstarApi.preferences.accessToken = response?.accessToken
        fetchAccount()
        fetchHalLinks()
        response
    }

    // Access to Bookings
    suspend fun createHold(quantities: Map<Int, Int>, note: String?, localOnly: Boolean): Hold? = runWithContext {
        // Saved to the database only for a local-only hold. Other holds are returned without being
        // stored.
        goldstarApi.postHold(quantities, note, localOnly).apply {
            if (localOnly) {
                database.saveHold(this)
            }
        }
    }

    /**
     * Unlike checkIfStarrablesLiked, errors propagate and items without a returned star keep their
     * old one. Each star goes to the first item of the same type and id, and stars of any other
     * type are ignored.
     */
    suspend fun getLikesCreatedFor(collection: List<Starrable>): StarsResponse? = runWithContext {
        if (!isLoggedIn || collection.isEmpty()) return@runWithContext null
        val starsResponse = goldstarApi.getStarsCreatedFor(collection)

        starsResponse?.stars?.forEach { star ->
            when (star.starrableType) {
                Starrable.eventType -> collection.find { it is Event && it.id == star.starrableId }?.star = star
                Starrable.venueType -> collection.find { it is Venue && it.id == star.starrableId }?.star = star
                Starrable.categoryType -> collection.find { it is Category && it.id == star.starrableId }?.star = star
                Starrable.artistType -> collection.find { it is Artist && it.id == star.starrableId }?.star = star
            }
        }
        starsResponse
    }

    /**
     * Same token, account and HAL-link sequence as loginViaEmail, with the magic-link token in
     * place of email and password.
     */
    suspend fun loginViaMagicLink(token: String?, clientId: String?, clientSecret: String?): LoginResponse? = runWithContext {
        val response = goldstarApi.postMagicLinkLogin(magicToken = token, clientId = clientId, clientSecret = clientSecret)
        goldstarApi.preferences.accessToken = response?.accessToken
        fetchAccount()
        fetchHalLinks()
        response
    }


    suspend fun createMagicLink(email: String?): String? =
        runWithContext {
            goldstarApi.postMagicLink(email)
        }

    suspend fun getListingsSortMethods(): List<ListingsSortMethodsQuery.ListingSortMethod> =
        runWithContext {
            // A null response becomes an empty list.
            goldstarApi.getListingsSortMethods().orEmpty()
        }

    /**
     * bounds1 becomes the bounding box's top-right corner and bounds2 its bottom-left, and the box
     * is sent only when both are given. eventTypes go out as categories, availability as dates,
     * keywords as neighborhoods and regions as territories; no venue filter is set.
     */
    suspend fun getListingsQL(
        address: String?,
        availability: List<DateRangeArgument>?,
        bounds1: Pair<Double, Double>?,
        bounds2: Pair<Double, Double>?,
        eventTypes: List<Int>?,
        keywords: List<String>?,
        page: Int,
        regions: List<Int>?,
        priceRanges: List<FloatRangeArgument>?,
        sortMethod: SortMethod?,
        showsPerPage: Int,
        forceRefresh: Boolean
    ): ListingResult? {
        return runWithContext {
            // The address parameter is sent as the search query.
            goldstarApi.getListingsQL(
                page = page,
                perPage = showsPerPage,
                query = address,
                filters = listingFilters(bounds1, bounds2, eventTypes, availability, keywords, regions, null, priceRanges),
                sortMethod = sortMethod
            )
        }
    }

    /**
     * Performs a refund
     */
    suspend fun performRefund(
        email: String?,
        refundMap: Map<Int, Int>
    ): String? =
        runWithContext {
            goldstarApi.postEasyCancelPerform(email, refundMap)
        }

    suspend fun deleteCreditCard(number: Int): String? =
        runWithContext {
            goldstarApi.deleteCreditCard(number)
        }

    suspend fun performCheckout(
        hold: Hold?,
        show: Show?,
        fulfillment: Fulfillment?,
        creditCard: CreditCard?,
        coupon: String?,
        isGift: Boolean,
        names: List<String>,
        giftAttributes: CheckoutGiftAttributesRequest?,
        quantity: Int,
        receiverName: String?,
        receiverEmail: String?,
        customMessage: String?
    ): CheckoutResponse? =
        runWithContext {
            val response = goldstarApi.postCheckout(
                hold,
                show,
                fulfillment,
                creditCard,
                coupon,
                isGift,
                names,
                giftAttributes,
                quantity,
                receiverName,
                receiverEmail,
                customMessage
            )
            // refreshAccount(true) always fetches from the server, so the user reflects the
            // purchase. A failure there is logged and the checkout response is still returned. If
            // postCheckout itself throws, no refresh happens.
            try {
                refreshAccount(true)
            } catch (e: Throwable) {
                logError("Account refresh failed", e)
            }
            response
        }

    suspend fun performBigCommerceCheckout(
        email: String?,
        family_name: String?,
        given_name: String?,
        number: String?,
        orderId: String?
    ): Int? = runWithContext {
        // Null when the BigCommerce API has not been set up.
        bigCommerceApi?.performCheckout(email, family_name, given_name, number, orderId)
    }

    suspend fun createMagicLinkWithHold(
        email: String?,
        orders: Map<Int, Int>,
        referralCode: String?
    ): MagicLinkCreationWithHoldResponse? =
        runWithContext {
            goldstarApi.postMagicLinkWithHold(email, orders, referralCode)
        }

    /**
     * The API preferences (token included), the cached feed and the user are cleared before
     * returning, and the listener and live data are notified. The database tables are emptied
     * afterwards in a background coroutine, so they can still hold rows when logout returns.
     */
    fun logout() {
        goldstarApi.preferences.clear()
        preferences.clearCachedFeed()
        setUser(null)
        launch {
            try {
                database.deleteAllHolds()
                database.deleteAllPurchases()
                database.deleteCategories()
                database.deleteTerritories()
            } catch (e: Throwable) {
                Log.e("Goldstar", "Error clearing database", e)
            }
        }
    }

    /** Drops the session and everything cached for it (see logout). */
    fun clearCache() = logout()

    suspend fun getLocationTerritory(): Territory? =
        runWithContext {
            database.getCurrentTerritory()
        }


    /**
     * The server delete runs first; if it throws, the local copy is kept. The result is what the
     * database delete returns, not the server response.
     */
    suspend fun deleteHold(holdId:Int): Hold?
    {
        return runWithContext {
            goldstarApi.deleteHold(holdId)

            database.deleteHoldById(holdId)
        }
    }

    fun getAccountTypeOrdinal(): Int

    {
        return goldstarApi.httpClient.loggingLevel.ordinal
    }

    suspend fun postReview(rating: Float, headline: String?, reviewText: String?): String?

    {
        return runWithContext {
            goldstarApi
                .postReview(rating, headline, reviewText)
        }
    }

    /**
     * Removes only the local copy; the server is not called.
     */
    suspend fun deleteHoldLocally(holdId:Int): Hold? {
        return runWithContext { database.deleteHoldById(holdId) }
    }


    suspend fun getNotificationPrefs(deviceId:String?): NotificationRegistrationResponse?
    {
        return runWithContext { goldstarApi.getNotificationRegistrations(deviceId) }
    }

    suspend fun prepareForRefund(purchase: Purchase?, lineItemIds: MutableMap<Int, Int>): EasyCancelPreviewResponse?
    {
        return runWithContext { goldstarApi.postEasyCancelPreview(purchase, lineItemIds) }
    }

    /**
     * Not a suspend function and not wrapped in runWithContext, so the delete runs on the caller's
     * thread.
     */
    fun removeFromDatabase(showId:Int)
    {
        database.deleteShow(showId)
    }

    suspend fun getOtherEventsAtVenue(locationId:Int, params:Int): List<Event>?
    {
        return runWithContext { goldstarApi.getOtherEventsAtVenue(locationId,params) }
    }

    suspend fun recordLoginToSift(userId:String): String? {

        return runWithContext { siftApi.postLogin(userId) }
    }

    suspend fun enterLottery(showId:Int,lineItemIds : Map<Int,Int>): EnterLotteryResponse?
    {
        return runWithContext { goldstarApi.postLottery(showId, lineItemIds) }
    }

    suspend fun getOtherEventsFromArtist(userId:Int, params:Int): List<Event>?
    {
        return runWithContext { goldstarApi.getOtherEventsFromArtist(userId,params) }
    }

    suspend fun recordPageViewToSift(pageName:String, userFields: MutableMap<String, String>?):String?
    {
        return runWithContext {
            // Null when no user is in memory. The numeric user id is sent as a string.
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
        return runWithContext {
            // Checked before any request, so a signed-out call sends nothing.
            if(!isLoggedIn) throw NotLoggedInException()

            // A non-null returned user is added to users.
            goldstarApi.postFollowUser(userId).apply { users.addIfNotNull(this) }
        }
    }


    fun getUser(): User? = user

    /** The signed-in user as last loaded, or null. */
    fun getCurrentUser(): User? = user

    /**
     * The user's account: from the server when [hasLoggedIn] is set, else the user in memory once
     * the account was loaded (see getAccount).
     */
    suspend fun fetchUser(hasLoggedIn: Boolean = false): User? = getAccount(useCache = hasLoggedIn)

    /** The account, from the server when [force] is set (see getAccount). */
    suspend fun refreshAccount(force: Boolean): User? = getAccount(useCache = force)

    /** Loads the user's account from the server; a 403 logs out and is thrown. */
    suspend fun refreshUser(awaitRegister: Boolean = false): User? = runWithContext {
        // Always goes to the server through fetchAccount, whatever initialized or the user in
        // memory say. Errors other than unauthorized are logged, and the user in memory is
        // returned.
        fetchAccount()
    }

    /** Loads the signed-in user's data at startup. */
    suspend fun loadUserData(): User? = refreshUser()

    /**
     * Returns live data holding the current user. It is updated whenever the user is set, so views can observe
     * user changes.
     */
    fun getUserLiveData(): MutableLiveData<User> = userLiveData

    suspend fun getPastPurchases(email: String?): PurchasesResponse? = runWithContext {
        val response = goldstarApi.getPastPurchases(email)
        // Each returned purchase is stored, so getPurchase can later find it by id without a
        // request.
        response?.purchases?.forEach { database.savePurchase(it) }

        response
    }

    // Tickets (older screens): another member's past purchases, not stored as the user's own
    suspend fun getPastPurchasesForUser(user: User?): PurchasesResponse? = runWithContext {
        // Nothing is stored in the database, unlike getPastPurchases.
        goldstarApi.getPastPurchasesForUser(user)
    }

    suspend fun recordSignupToSift(token: String, email: String?, userId: String?): String? = runWithContext {
        siftApi.postCreateAccount(token, email, userId)
    }

    /**
     * Returns the user associated with the current session if logged in.
     */
    suspend fun getAccount(useCache: Boolean, keepFresh: Boolean = false, ignoreLocations: Boolean = false): User? = runWithContext {
        // Don't fetch the user if the API indicates the session is invalid
        if (!goldstarApi.hasAccessToken()) return@runWithContext null

        // Loads the account from the network
        val fetchCall: suspend () -> User? = {
            goldstarApi.getAccount(ignoreLocations).also { setUser(it) }
        }

        // After the first load the user in memory is used, unless useCache is set
        if (!useCache && initialized) {
            // Without a user in memory, fetch it from the network
            if (getUser() == null) return@runWithContext fetchCall()

            // Unless keep fresh is set, refresh the user in the background
            if (!keepFresh) launch { fetchCall() }
            // With keepFresh set, the user in memory is returned and no refresh starts. Example:
            // initialized true, a user in memory, useCache false and keepFresh false returns that
            // user at once; a background load then replaces it through setUser.
            return@runWithContext getUser()
        }

        // Reached when useCache is set or before initialization. Setting initialized here lets
        // later calls with useCache false reuse memory, even when the category load never
        // succeeded.
        initialized = true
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

    suspend fun getPostalCodesWithQuery(query: String?): List<PostalCode>? = runWithContext {
        // A null response gives null, not an empty list.
        goldstarApi.getPostalCodes(query)?.postalCodes
    }

    suspend fun getPostalCodesWithLatLong(latitude: Double, longitude: Double): List<PostalCode>? = runWithContext {
        goldstarApi.getPostalCodes(latitude, longitude)?.postalCodes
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
        // Each null list is left absent from the filters, while an empty list is sent as a present
        // empty value.
        goldstarApi.getPossibleListingsFilters(
            locationSearchString,
            Filters(
                venues = Optional.presentIfNotNull(venueIds),
                prices = Optional.presentIfNotNull(prices),
                dates = Optional.presentIfNotNull(dates),
                artists = Optional.presentIfNotNull(performerIds),
            )
        )
    }

    /**
     * Example: a user whose first territory id is 7 gets territory 7 when the stored list has it.
     * A user with no ids, or no user in memory, looks up id 0. If nothing matches, the territory
     * named National is returned, or null when there is none.
     */
    suspend fun getProfileTerritory(): Territory? = runWithContext {
        val territories = getTerritories()
        val userTerritoryId = getUser()?.territoryIds?.firstOrNull() ?: 0
        return@runWithContext territories.find { it.id == userTerritoryId }
            ?: territories.find { it.name == "National" }
    }

    fun setUser(user: User?) {
        // The field is assigned first, so getUser() already returns the new user inside the
        // listener and live data callbacks. Callers run off the main thread, so the live data is
        // posted.
        this.user = user
        accountUpdatedListener?.onAccountUpdated(user)
        userLiveData.postValue(this.user)
    }


    /**
     * The server update runs first. The user in memory is then marked onboarded without a reload,
     * and the listener and live data are not notified. Returns null when no user is in memory.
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
     * Order: the saved default territory, then the one stored for the device's location, then the
     * profile territory. Whichever is found, null included, is saved as the default, so later
     * calls return it straight from the database.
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

    suspend fun getAttendance(attendanceId: String?): Attendance? = runWithContext {
        // The attendance is returned at once, and its event is saved in a background coroutine.
        goldstarApi.getAttendance(attendanceId).also { attendance ->
            launch {
                saveAttendanceEvent(attendance)
            }
        }
    }

    suspend fun getPurchase(key: String?, sessionId: String? = null): Purchase? = runWithContext {
        // Passes id 0 with the key as the URL. The database lookup uses id 0, so the key's address
        // is normally fetched from the web and saved.
        getPurchaseAndSessionId(0, key, sessionId).first
    }

    /**
     * A null value is passed to the database as is.
     */
    fun saveTerritory(value: Territory?) = database.setDefaultTerritory(value)

    suspend fun getAvailablePremiumProducts(): List<PremiumProduct>? = runWithContext {
        goldstarApi.getAvailablePremiumProducts().toList()
    }

    /**
     * Checks the database first and returns no session id from there. On a miss it fetches from
     * url, or from the purchases path on the base URL, and saves the result. Example: purchase 42
     * not stored and url null loads base URL + /purchases/42.
     */
    suspend fun getPurchaseAndSessionId(purchaseId: Int, url: String? = null, sessionId: String? = null): Pair<Purchase?, String?> = runWithContext {
        log("Getting purchase $purchaseId from database")
        val localPurchase = database.getPurchaseById(purchaseId)
        val result = Pair(localPurchase, null)

        if (localPurchase != null) {
            result
        } else {
            val realUrl = url ?: "$apiBaseUrl/purchases/$purchaseId"
            log("Purchase $purchaseId DNE in db, trying the web: $realUrl")

            try {
                fetchPurchaseAndSessionId(realUrl, sessionId)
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
     * Keeps the field and the LiveData in step. Callers run off the main thread, so the LiveData
     * value is posted.
     */
    fun setRush(value: Rush?) {
        rush = value
        rush2.postValue(value)
    }

    val apiBaseUrl: String
        get() = goldstarApi.baseUrl

    fun getBaseUrl(): String = apiBaseUrl

    /** The session cookie ("session_id=...") of the last account or purchase load. */
    fun getCookieConsent(): String? = sessionId

    /** The LOCAL server's address (the "Set IP address" developer option). */
    fun setServerAddress(address: String?) {
        goldstarApi.preferences.serverAddress = address
    }

    fun getServerAddress(): String? = goldstarApi.preferences.serverAddress

    // Fetches the purchase from the web and stores it in the local database.
    suspend fun fetchPurchaseAndSessionId(url: String?, sessionId: String?): Pair<Purchase?, String?> = runWithContext {
        val result = goldstarApi.getPurchaseAndSessionId(url, sessionId)
        // The fetched purchase is saved before the pair is returned; a null purchase is handed to
        // savePurchase as well.
        database.savePurchase(result.first)
        result
    }


    /**
     * The account is reloaded after the update, so the returned user carries the new day
     * preferences.
     */
    suspend fun setDayOfWeekPreferences(dayOfWeek: IntArray): User? {
        return runWithContext {
            goldstarApi.putAccountDayOfWeekPreferences(dayOfWeek)
            fetchAccount()
        }
    }

    suspend fun getBigCommerceProductVariants(product: Product): List<ProductVariant> {
        return runWithContext {
            bigCommerceApi?.getProductVariants(product) ?: emptyList()
        }
    }

    suspend fun getPurchaseGroups(email: String?): PurchaseGroupsResponse? {
        return runWithContext {
            goldstarApi.getPurchaseGroups(email)
        }
    }

    /**
     * Both are updated together: the API preferences hold the environment that getEnvironment
     * reads, and the database is handed the same value.
     */
    fun setEnvironment(env: GoldstarEnvironment) {
        goldstarApi.preferences.environment = env
        database.validateEnvironment(env)
    }

    suspend fun getBigCommerceProducts(): List<Product> {
        return runWithContext {
            bigCommerceApi?.getProducts() ?: emptyList()
        }
    }

    suspend fun getReceipts(email: String?): ReceiptResponse? {
        return runWithContext {
            goldstarApi.getReceipts(email)
        }
    }

    fun setLogLevel(logLevelIndex: Int) {
        // The index follows HttpLoggingInterceptor.Level's declaration order (NONE, BASIC,
        // HEADERS, BODY), so 3 selects BODY and an index outside 0..3 throws. Both HTTP clients
        // get the same level.
        val logLevel = HttpLoggingInterceptor.Level.values()[logLevelIndex]
        goldstarApi.httpClient.loggingLevel = logLevel
        siftApi.httpClient.loggingLevel = logLevel
    }

    suspend fun getBraintreeToken(): String? {
        return runWithContext {
            goldstarApi.getBraintreeToken()
        }
    }

    suspend fun getRecentSearches(): List<RecentSearches.Result> {
        return runWithContext {
            goldstarApi.getRecentSearches().orEmpty()
        }
    }

    suspend fun getRecentlySetTerritories(): List<Territory> {
        return runWithContext {
            val recentTerritoryIds = preferences.recentTerritoryIds
            val allTerritories = getTerritories()
            // The result follows the order of getTerritories, not how recently each territory was
            // set. Stored ids with no matching territory are dropped.
            allTerritories.filter { recentTerritoryIds.contains(it.id) }
        }
    }

    /** The territory remembered last, or null. */
    suspend fun getRememberedTerritory(): Territory? = runWithContext {
        // The first id is the most recent, because rememberTerritory inserts at index 0.
        preferences.recentTerritoryIds.firstOrNull()?.let { id -> getTerritories().find { it.id == id } }
    }

    suspend fun setNotificationPreferences(email: String?, notifyEmail: Boolean, notifyPush: Boolean) {
        runWithContext<Unit> {
            // Three outcomes: true when preferences exist, and false when there are none (the
            // no-preferences exception or a null response). Any other failure gives null, which
            // skips both registration and update.
            val hasExistingPrefs = try {
                getNotificationPrefs(email) != null
            } catch (e: NoNotificationPreferencesException) {
                false
            } catch (e: Exception) {
                logError("Error getting notification preferences", e)
                null
            }

            when (hasExistingPrefs) {
                null -> Unit
                true -> updateNotificationPreferences(email, notifyEmail, notifyPush)
                false -> {
                    // No preferences yet: register them with the profile territory first
                    val territory = getProfileTerritory()

                    // Registered with the profile territory id, or 0 when there is none.
                    goldstarApi.postNotificationRegistration(territory?.id ?: 0, email)

                    // The new registration is updated only when a switch is off; with both on, the
                    // registration alone stands. Example: notifyEmail true and notifyPush false
                    // sends the update.
                    if (!notifyEmail || !notifyPush) {
                        updateNotificationPreferences(email, notifyEmail, notifyPush)
                    }
                }
            }
        }
    }

    fun setAccountUpdatedListener(listener: OnAccountUpdatedListener?) {
        accountUpdatedListener = listener
    }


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
    suspend fun getListingPromoCards(category: String?, start: Date = Date(), end: Date = Date())  = runWithContext {
        // A null category still takes the first slot of the list, beside all-territories.
        goldstarApi.getCategoryPromoCards(listOf(category, "all-territories"), start, end)
    }

    suspend fun getShow(id: Int, showsLink: String? = null): Show? = runWithContext {
        log("Getting show $id from database")
        // A show found in the database is returned without a network call. A show fetched from the
        // web is not saved here.
        var show = database.getShowById(id)
        if (show == null) {
            //try the web
            val url = showsLink ?: "${apiBaseUrl}/shows/$id"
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

    fun getCurrentTerritory(): Territory? = database.getDefaultTerritory()

    /** The territory the user selected (see getCurrentTerritory). */
    fun selectedTerritory(): Territory? = getCurrentTerritory()

    /** The territories stored so far (getTerritories loads them). */
    val territories: List<Territory> get() = database.getTerritoryList()


    /**
     * The block or unblock link comes from the given user. Returns null when signed out or when
     * user is null.
     */
    suspend fun setUserBlocked(user: User?, blocked: Boolean): User? = runWithContext {
        if (isLoggedIn) {
            val link = if (blocked) {
                user?.blockLink
            } else {
                user?.unblockLink
            }
            user?.let { goldstarApi.postUserBlocked(link) }
        } else {
            null
        }
    }

    /**
     * Created only on the first call; later calls keep the first credentials. The Goldstar base
     * URL is passed only in the LOCAL environment, and null otherwise.
     */
    fun initBigCommerceApi(accessToken: String, clientId: String, storeHash: String) {
        if (bigCommerceApi == null) {
            bigCommerceApi = BigCommerceApi(httpClient, accessToken, clientId, storeHash,
                apiBaseUrl.takeIf { getEnvironment() == GoldstarEnvironment.LOCAL })
        }
    }

    /**
     * Reads the database only, with no network fallback.
     */
    fun getEvent(eventId: Int): Event? {
        return database.getEventById(eventId)
    }

    suspend fun getCategoryForSlug(slug: String?): Category? = runWithContext {
        // Waits for the startup category load so a fresh install does not read an empty table. If
        // that load failed, the table is read as stored.
        ensureInitialized()
        database.getCategoryForSlug(slug)
    }

    suspend fun getCategoryForId(id: Int): Category? = runWithContext {
        ensureInitialized()
        database.getCategoryForId(id)
    }


    fun getHalLinks(): HalLinks? {
        return goldstarApi.halLinks
    }


    val rushLiveData get() = rush2


    suspend fun getReviews(link: String?) = runWithContext {
        goldstarApi.getReviews(link)
    }

    suspend fun toggleRushEventAlert(eventId: Int, setAlert: Boolean): Rush? = runWithContext {
        val pushToken = goldstarApi.preferences.pushToken
        log("Getting Rush for event: $eventId")
        var rush: Rush? = null
        // Goes on only with cached user devices or, failing that, a userDevices link while signed
        // in, and also needs a push token. The device whose token equals the push token is used;
        // with no such device the result stays null.
        when {
            goldstarApi.userDevices == null && (getHalLinks()?.userDevices?.href == null || !isLoggedIn) -> {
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
                val userDevice = goldstarApi.userDevices?.find { it.token == pushToken }
                userDevice?.let {
                    log("Current Device found: ${it.model}")
                    val url = apiBaseUrl + "/rush"
                    log("Checking rush status for event: $eventId")
                    // The response's rush is returned but not stored in the rush field or
                    // rushLiveData.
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
            goldstarApi.userDevices == null && (getHalLinks()?.userDevices?.href == null || !isLoggedIn) -> log("Not checking rush button status for event: $eventId - user is not logged in")
            pushToken == null -> log("Not checking rush button status for event: $eventId - device is not registered for push")
            else -> {
                log("Push Token: $pushToken")
                val userDevice = goldstarApi.userDevices?.find { it.token == pushToken }
                userDevice?.let { device ->
                    log("Current Device found: ${device.model}")
                    // Example: event 42, device 7 and shouldSetAlerts true give base URL +
                    // /rush/check/42?os=android&device_id=7&isTurnOn=true.
                    var url = apiBaseUrl + "/rush/check/$eventId?os=android&device_id=${device.id}"
                    log("Checking rush status for event: $eventId")
                    url = if (shouldSetAlerts) {
                        url.plus("&isTurnOn=true")
                    } else {
                        url.plus("&isTurnOn=false")
                    }
                    // Returns the rush of the check response, or null. The rush field and live
                    // data are not updated.
                    goldstarApi.checkRush(url, eventId)?.let {
                        rush = it.rush.also {
                            val rushExists = it != null
                            it?.active?.let { enabled ->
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
        goldstarApi.setPurchaseAttended(purchaseId, attended = true)
    }


    //
    // Shows
    //

    suspend fun getShowsForEventId(eventId: Int, eventSlug: String?): List<Show> =
        runWithContext {
            // Stored shows win. Otherwise the event is fetched with 404s ignored, and its upcoming
            // shows, or an empty list, are returned without being saved.
            database.getShowsForEventId(eventId) ?: goldstarApi.getEvent(
                eventSlug,
                ignore404 = true
            )?.upcomingShows ?: listOf()
        }

    /** The shows of an event, only those on [dateFilter] (yyyy-MM-dd) when one is given. */
    suspend fun getShows(eventId: Int, dateFilter: String?): List<Show> = runWithContext {
        // The event URL is passed as the slug for the fallback fetch. The date match is an exact
        // string compare, so each show's date must use the same yyyy-MM-dd form.
        getShowsForEventId(eventId, "$apiBaseUrl/events/$eventId").filter { dateFilter == null || it.date == dateFilter }
    }

    //
    // Deep Link
    //

    suspend fun trackDeepLink(url: String?): String? =
        runWithContext {
            goldstarApi.postDeepLinkTracker(url)
        }


    /** The Stripe setup intent's client secret; empty when the server offers none. */
    suspend fun getSetupIntentClientSecret(): String = runWithContext {
        goldstarApi.getStripeSetupIntentToken().orEmpty()
    }

    suspend fun trackPushNotificationOpen(data: JSONObject) {
        runWithContext { goldstarApi.postPushNotificationTracker(data) }
    }

    /**
     * Get a list of credit cards that a user can use to checkout
     */
    suspend fun getCreditCards(): CreditCardsResponse? = runWithContext {
        goldstarApi.getCreditCards()
    }

    suspend fun getSuggestedCategories(): List<Category> = runWithContext {
        // Suggestions without a category are dropped, and a null response gives an empty list.
        goldstarApi.getSuggestedCategories()?.suggestedCategories?.mapNotNull { it.category }
            ?: listOf()
    }

    /** All categories from the server; the cache is refreshed with them. */
    suspend fun getCategories(): List<Category> = runWithContext {
        // An empty or missing response still calls saveCategories, with an empty list.
        goldstarApi.getCategories()?.categories.orEmpty().also { database.saveCategories(it) }
    }


    //
    // Users
    //

    @Throws(NotLoggedInException::class)
    suspend fun unfollowUser(id: Int): User? = runWithContext {
        if (!isLoggedIn) throw NotLoggedInException()

        // A non-null returned user is removed from users.
        goldstarApi.deleteUser(id).also { it?.let { user -> users.remove(user) } }
    }

    /**
     * Get a list of credit cards for a stripeAccountID to checkout.
     */
    suspend fun getCreditCardsForStripeAccount(
        stripeAccountID: String?
    ): CreditCardsResponse? =
        runWithContext {
            goldstarApi.getCreditCardsForStripeAccount(stripeAccountID)
        }

    suspend fun getSuggestedVenues(): SuggestedVenuesResponse? = runWithContext {
        goldstarApi.getSuggestedVenues()
    }

    //
    // Like
    //

    @Throws(NotLoggedInException::class)
    suspend fun unlike(starrable: Starrable?) {
        runWithContext {
            if (!isLoggedIn) throw NotLoggedInException()

            val star: Star? = starrable?.star

            // The server delete runs before the local star is cleared, so a failed delete leaves
            // the star set.
            goldstarApi.deleteStar(star)
            starrable?.star = null
        }
    }


    suspend fun getTerritories() : List<Territory> {
        return runWithContext {
            // Once any territory is stored, the server is not asked again. A null response saves
            // and returns an empty list.
            if(database.hasTerritories()) {
                database.getTerritories()
            } else {
                goldstarApi.getTerritories()?.territories.orEmpty().apply {
                    database.saveTerritories(this)
                }
            }
        }
    }

    @Throws(NotLoggedInException::class)
    suspend fun unlike(star: Star?) : String? {
        return runWithContext {
            if(isLoggedIn){
                goldstarApi.deleteStar(star)
            } else {
                throw NotLoggedInException()
            }
        }
    }

    suspend fun getDiscoverySectionData(
        territoryId: String,
        listing: Int,
        perPage: Int,
        full: Boolean,
        nextCursor: String?
    ) : ContentSectionResponse? {
        return runWithContext {
            val content = goldstarApi.getDiscoverySectionData(
                territoryId,
                perPage,
                listing,
                full,
                nextCursor
            )?.content

            val discoveryResults = content?.fragments?.discoveryResults?.results
            val hasNextPage = content?.pageInfo?.hasNextPage ?: false
            val totalCount = content?.totalCount ?: 0
            val cursor = content?.pageInfo?.endCursor

            // Check whether the list contains Events or Categories.
            val dataType = discoveryResults?.firstOrNull()?.__typename

            // The first result's GraphQL type name picks the mapping for the whole page. An empty
            // or missing page has no type name and falls to the else branch, which logs and
            // returns null rather than empty data.
            when(dataType) {
                "Category" -> discoveryResults?.mapNotNull { it?.asCategory }?.map {Category(it)}.orEmpty().let {
                    // CategoryData takes totalCount before hasNextPage, and EventData takes them
                    // the other way round, so each call must match its own constructor.
                    ContentSectionResponse.CategoryData(it, totalCount, hasNextPage, cursor)
                }
                "Event", "Listing" ->
                    (discoveryResults?.mapNotNull { it?.fragments?.listingCard }?.map { Event(it) } ?: emptyList()).let { events ->
                        try {
                            // Marks liked events in place before they are returned. A failure is
                            // only logged, so the section still loads.
                            getLikesCreatedFor(events)
                        } catch(t: Throwable) {
                            logError("Error checking which events are liked", t)
                        }

                        // Events are saved in the background; the response is built without
                        // waiting for the save.
                        launch {
                            saveDiscoveryEvents(events)
                        }
                        ContentSectionResponse.EventData(events, hasNextPage, totalCount, cursor)
                    }
                else -> {
                    logError("Unknown content type: $dataType")
                    null
                }
            }
        }
    }

    suspend fun getTerritoryAtCurrentLocation(latitude: Double, longitude: Double) : Territory? =
        runWithContext {
            // Saved as the current territory even when null; getAppTerritory reads it back through
            // getLocationTerritory.
            goldstarApi.getCurrentTerritory(latitude, longitude).apply {
                database.setCurrentTerritory(this)
            }
        }

    suspend fun unlockRushForEvent(eventId: Int): Rush? = runWithContext {
        // Stored through setRush so rushLiveData observers see it, null included.
        goldstarApi.unlockRushForEvent(eventId).apply {
            setRush(this)
        }
    }

    suspend fun getDiscoverySectionNames(territoryId: Int) : List<SuggestedSectionNamesQuery.SuggestedSection>? {
        return runWithContext {
            goldstarApi.getDiscoverySectionNames(territoryId)
        }
    }

    suspend fun getTips(territoryId: String?) : TipsResponse? = runWithContext {
        goldstarApi.getTips(territoryId)
    }


    suspend fun unregisterPushNotifications(token: String?): String? = runWithContext {
        goldstarApi.unregisterForNotifications(token)
    }

    suspend fun getEmailPreferences(): MailingSubscriptionResponse? = runWithContext {
        goldstarApi.getMailingSubscriptions(getCurrentUser())
    }

    /** Falls back to the cached purchases when the request fails and the cache is not empty **/
    suspend fun getUpcomingPurchases(token: String?): PurchasesResponse? = runWithContext {
        try {
            // On success the purchases are saved with a flag that is true only when a token was
            // given.
            goldstarApi.getUpcomingPurchases(token).also {
                database.saveUpcomingPurchases(it?.purchases ?: listOf(), token != null)
            }
        } catch (t: Exception) {
            // On failure the stored upcoming purchases are used, and an empty cache rethrows the
            // original error. Example: 3 stored purchases give a response with totalEntries 3.
            database.getUpcomingPurchases()
                .also {
                    if (it.isEmpty()) throw t
                }.also {
                    logError("Error getting upcoming purchases, using cached response", t)
                }.let {
                    PurchasesResponse(
                        totalEntries = it.size,
                        purchases = it
                    )
                }
        }
    }

    suspend fun updateAccountInfo(
        name: String?,
        postalCode1: String? = null,
        postalCode2: String? = null,
        postalCode3: String? = null,
        email: String? = null,
        password: String? = null
    ) = runWithContext {
        // The account the server returns replaces the user and notifies the listener and live
        // data. A null response sets the user to null.
        setUser(goldstarApi.putAccount(name, postalCode1, postalCode2, postalCode3, email, password))
    }

    /** Gets the current environment this repository is bound to **/
    fun getEnvironment(): GoldstarEnvironment = goldstarApi.preferences.environment

    suspend fun getUser(sessionId: String?): User? = runWithContext {
        goldstarApi.getUser(sessionId)
    }

    /**
     * The cached event unless [update] is set, else the event from the web (by [slug], or the event
     * path built from the id); with [updateConditional] its likes are loaded too.
     */
    suspend fun getEventById(eventId: Int, slug: String?, update: Boolean = false, updateConditional: Boolean = false): Event? = runWithContext {
        log("Getting event $eventId from database")
        // takeUnless { update } drops the cached event when update is set, which forces the web
        // path.
        database.getEventById(eventId)?.takeUnless { update }
            // the likes are loaded as on the network path
            ?.also { if (updateConditional) checkIfStarrablesLiked(listOfNotNull(it, it.venue, it.artists?.firstOrNull())) }
            ?: getEventWithFallback(slug, eventId, true, updateConditional)
    }

    fun getPushToken() = goldstarApi.preferences.pushToken

    suspend fun updateBigCommerceBillingInfo(billingAddress: BillingAddress): BillingAddress? =
            runWithContext {
        bigCommerceApi?.updateBillingInfo(billingAddress)
    }

    suspend fun getEventBySlug(slug: String?, updateOnline: Boolean): Event? =
        runWithContext {
            // The event is returned without waiting for the background save, and updateOnline is
            // passed straight to the API call.
            val event = goldstarApi.getEvent(slug, updateOnline)
            launch { saveEventLocally(event) }
            return@runWithContext event
        }

    /** Attempts to get the venue from the database, then from GraphQL (for a positive id), then from the web.
     * A venue not found in the database is saved there. **/
    suspend fun getVenue(venueId: Int, slug: String?): Venue? = runWithContext {
        // Only a venue loaded from GraphQL or the web is saved by the outer also; the web path
        // saves on its own too. Liked status is checked for every result, a cached one included.
        // Example: venue 0 skips GraphQL and goes straight to the slug or base URL + /venues/0.
        log("Getting venue $venueId from database")
        (database.getVenueById(venueId)
            ?: ((if (venueId > 0) {
                log("Venue $venueId DNE in db, trying GraphQL")
                goldstarApi.getVenueQL(venueId)
            } else null)
                ?: getVenueByLink(
                    (slug ?: "${apiBaseUrl}/venues/$venueId")
                        .also { log("Venue $venueId DNE in db, trying the web: $it") }
                )).also { database.saveVenue(it) })
            .also { checkIfVenueLiked(it) }
    }


    suspend fun addBraintreeCreditCard(
            cardNonce: String,
            billingName: String,
            billingZip: String,
            makeDefaultPayment: Boolean
    ): CreditCard? = runWithContext {
        goldstarApi.postBraintreeCreditCard(cardNonce, billingName, billingZip, makeDefaultPayment)
    }

    // Credit cards (older screens: CreditCardActivity)
    /** Saves the edited details of a saved card on the server. */
    suspend fun updateCard(creditCard: CreditCard): String? = runWithContext {
        goldstarApi.putCreditCard(creditCard)
    }

    suspend fun getVenueByLink(venueLink: String?): Venue? = runWithContext {
        val venue = goldstarApi.getVenue(venueLink)
        // The liked check runs before the save. A null venue is passed to both calls.
        checkIfVenueLiked(venue)
        database.saveVenue(venue)
        venue
    }

    suspend fun updateEmailPreferences(mailingLists: List<MailingList>): String? = runWithContext {
        // The user in memory, possibly null, is passed as is.
        user.let { goldstarApi.putUpdateMailingSubscriptions(it, mailingLists) }
    }

    fun rememberTerritory(territory: Territory) {
        // Example: stored ids [5, 7, 9] and territory 2 give [5, 7] after the trim and [2, 5, 7]
        // after the insert. An id already stored leaves the list unchanged and not reordered.
        var stack: MutableList<Int> = preferences.recentTerritoryIds.toMutableList()
        if (territory.id !in stack) {
            // Only keep up to 3 recent territories
            val maxSize = 3
            if (maxSize <= stack.size) {
                stack = stack.subList(0, maxSize - 1)
            }
            stack.add(0, territory.id)
            preferences.setRecentTerritoryIds(stack)
        }
    }

    suspend fun fetchHalLinks(): HalLinks? = runWithContext {
        try {
            goldstarApi.refreshLinks()
        } catch (e: Exception) {
            // Falls back to the cached links only when some exist. Otherwise the error reaches the
            // caller; in the login methods that ends the login call after the token was stored.
            if (goldstarApi.halLinks != null) {
                logError("Error getting latest HalLinks, using cached response instead", e)
                goldstarApi.halLinks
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
        // After the name change, the purchase is reloaded through its self link with md5 as the
        // session id. The database lookup there uses id 0, so the link is normally fetched and
        // saved.
        goldstarApi.postWillCallName(firstName, lastName, wcName, purchase.id)
        getPurchase(purchase.selfLink, md5)
    }

    suspend fun getHold(id: Int, url: String?): Hold? = runWithContext {
        // Signed out returns null without reading the database.
        if (isLoggedIn.not()) {
            null
        } else {
            log("Getting hold $id from database")

            // Fall back to the web when the hold is not stored locally
            database.getHoldById(id) ?: run {
                val secondChance = url ?: "$apiBaseUrl/holds/$id"
                log("Hold $id DNE in db, trying the web: $secondChance")
                getHold(secondChance)
            }
        }
    }

    suspend fun getHold(url: String?): Hold? = runWithContext {
        if (isLoggedIn.not()) {
            null
        } else {
            // The fetched hold is saved to the database, a null hold included.
            goldstarApi.getHold(url).also {
                database.saveHold(it)
            }
        }
    }

    suspend fun updateProfilePhoto(resolver: ContentResolver, uri: Uri?): String? = runWithContext {
        goldstarApi.postProfilePhoto(resolver, uri)
    }

    /**
     * Unlike fetchHalLinks, a failed refresh here has no cached fallback.
     */
    suspend fun init(): HalLinks? = runWithContext {
        goldstarApi.refreshLinks()
    }


    suspend fun updateProfilePhoto(file: File?) = runWithContext {
        goldstarApi.postProfilePhotoFile(file)
    }

    suspend fun getHoldForShowId(showId: Int): Hold? = runWithContext {
        if (!isLoggedIn || showId <= 0) {
            return@runWithContext null
        }

        // Loads every hold from the server, which also adds them to the database, and returns the
        // first hold for the show. Signed out, or with a non-positive show id, it returns null
        // without a request.
        val holds = getHolds()?.holds ?: emptyList()
        holds.firstOrNull { it.showId == showId }
    }

    val hasCurrentUser: Boolean
        get() = database.getDefaultTerritory() != null

    /**
     * Depends only on the stored access token, not on whether a user is loaded.
     */
    val isLoggedIn: Boolean
        get() = goldstarApi.hasAccessToken()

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
        // Null without a request when signed out.
        if (!isLoggedIn) return@runWithContext null

        val response = goldstarApi.getHolds()
        // Cache the holds in the database
        val holds = response?.holds ?: emptyList()
        // A null response adds an empty list.
        database.addHolds(holds)

        response
    }

    val isProduction: Boolean
        get() = getEnvironment() === GoldstarEnvironment.PROD

    fun clearUser() {
        // Clears only the field; the listener and userLiveData keep the old user, unlike
        // setUser(null).
        user = null
    }

    suspend fun getHomePromoCards(
        territory: String?,
        startDate: Date = Date(),
        endDate: Date = Date()
    ): List<PromoCard> = runWithContext {
        // A null territory still takes the first slot, beside all-territories.
        val territories = listOf(territory, "all-territories")
        goldstarApi.getHomePromoCards(territories, startDate, endDate)
    }

    @Throws(NotLoggedInException::class)
    suspend fun like(starrable: Starrable?): Star? = runWithContext {
        // A null starrable also throws NotLoggedInException.
        if (!isLoggedIn || starrable == null) {
            throw NotLoggedInException()
        }

        // The item's star is replaced with the server's star, null included.
        val star = goldstarApi.postStar(starrable)
        starrable.star = star
        star
    }

    suspend fun clearRecentSearches() {
        runWithContext {
            goldstarApi.clearRecentSearches()
        }
    }

    fun clearRush() {
        // Only the field is cleared; rushLiveData keeps its last value.
        rush = null
    }

    suspend fun getInventories(showId: String?): InventoriesResponse? = runWithContext {
        goldstarApi.getInventories(showId)
    }

    private fun log(message: String) {}

    internal suspend fun deleteBigCommerceCart(): Unit? = this.bigCommerceApi?.deleteCart()

    /**
     * The unauthorized flag takes the unauthorized path without a request. On success the user and
     * then the session id are stored. Any other error is only logged, and the user in memory,
     * possibly stale or null, is returned. An unauthorized error logs out, posts the exception to
     * unauthorizedEvents and rethrows it.
     */
    private suspend fun fetchAccount(unauthorized: Boolean = false): User? {
        try {
            if (unauthorized) throw UserUnauthorizedException()

            val (fetchedUser, sessionId) = goldstarApi.getAccount()
            setUser(fetchedUser)

            // Store the session id returned along with the account
            this.setSessionId(sessionId)
        } catch (e: Exception) {
            logError("Error getting account", e)

            if (e is UserUnauthorizedException) {
                logout()
                unauthorizedEvents.postValue(e)
                throw e // Propagate to callers
            }
        }
        return user
    }

    /**
     * Fetch people you could potentially follow from backend (API)
     */
    internal suspend fun fetchPeopleToFollow(): UsersResponse? {
        return goldstarApi.getNewFollow()
    }

    /**
     * Fetch metadata of items we may filter by
     */
    suspend fun getListingsFilters(
        categoryIds: List<Int>?,
        neighborhoods: List<String?>?,
        priceRanges: List<FloatRangeArgument?>?,
        dateRanges: List<DateRangeArgument?>?,
        venueIds: List<Int?>?,
        territoryId: Int
    ): ListingsFiltersQuery.ListingsSearch? = runWithContext {
        // Unlike getListingResults, Filters is always built and has no bounding box. Null lists
        // are left absent, and so is a territoryId of 0.
        val filters = listingFilters(null, null, categoryIds, dateRanges, neighborhoods,
            territoryId.takeIf { it != 0 }?.let { listOf(it) }, venueIds, priceRanges)
        goldstarApi.getPossibleListingsFilters(null, filters)
    }

    suspend fun getRushForEvent(fetch: Boolean, eventId: Int): Rush? {
        // With fetch false, the rush in memory is returned without a request. Otherwise the
        // fetched rush replaces it through setRush, null included.
        return if (!fetch) {
            rush
        } else {
            val response = goldstarApi.getRushForEvent(eventId)
            setRush(response)
            response
        }
    }

    suspend fun getWhoYouFollow(): FollowersResponse? {
        return goldstarApi.getFollowers()
    }

    suspend fun makeDeleteRequest(url: String): String? {
        return goldstarApi.deleteCall(url)
    }

    suspend fun makePostRequest(url: String): String? {
        return goldstarApi.postCall(url)
    }

    suspend fun toggleRushEventAlert(subscribe: Boolean, eventId: Int): Rush? {
        // Subscribes when subscribe is set and unsubscribes otherwise. Either result replaces the
        // stored rush through setRush.
        return (if (!subscribe) goldstarApi.unsubscribeToRushEvent(eventId) else goldstarApi.subscribeToRushEvent(
            eventId)).also { result ->

            setRush(result)
        }
    }

    /**
     * Errors are caught here because this runs inside launched coroutines, where nothing else
     * would catch them.
     */
    private suspend fun saveAttendanceEvent(attendance: Attendance?) {
        try {
            val event = attendance?.event
            database.saveEvent(event, true)

        } catch (t: Throwable) {
            logError("Error saving event locally", t)
        }
    }

    private suspend fun saveDiscoveryEvents(events: List<Event>) {
        try {
            database.saveEvents(events, false)
        } catch (t: Throwable) {
            logError("Error saving events locally", t)
        }
    }

    private suspend fun saveEventLocally(event: Event?) {
        try {
            database.saveEvent(event, true)

        } catch (t: Throwable) {
            logError("Error saving event locally", t)
        }
    }

    /**
     * Fetch one or more listings from API
     */
    suspend fun getListingResults(
        query: String? = null,
        dates: List<DateRangeArgument?>? = null,
        boundsNE: Pair<Double, Double>? = null,
        boundsSW: Pair<Double, Double>? = null,
        categoryIds: List<Int>? = null,
        neighborhoods: List<String?>? = null,
        territoryId: Int = 0,
        venueIds: List<Int?>? = null,
        priceRanges: List<FloatRangeArgument?>? = null,
        sortMethod: SortMethod? = null,
        page: Int = 1,
        getAggregates: Boolean = false
    ): ListingResult? = runWithContext {
        var filters: Filters? = null

        // Filters stay null when no filter input is set. A territoryId of 0 counts as unset.
        if (boundsNE != null || boundsSW != null || categoryIds != null || dates != null || neighborhoods != null || venueIds != null || priceRanges != null || territoryId != 0) {
            // Example: territoryId 12 alone gives filters with territories [12] and no bounding
            // box, so only the list query runs. boundsNE without boundsSW builds filters but no
            // box.
            filters = listingFilters(boundsNE, boundsSW, categoryIds, dates, neighborhoods,
                territoryId.takeIf { it != 0 }?.let { listOf(it) }, venueIds, priceRanges)
        }
        var response: ListingResult? = null

        // The map query runs only when a bounding box is set, and it gets no page, sort or
        // aggregates. If it returns null, the paged list query runs with the same filters.
        if (filters != null && filters.boundingBox.getOrNull() != null) {
            response = goldstarApi.getMapListingsQL(query, filters)
        }
        if (response == null) {
            response = goldstarApi.getListingsQL(page, query = query, filters = filters, sortMethod = sortMethod, withAggregates = getAggregates)
        }

        // Every result becomes an Event and is saved in the background; the response is returned
        // unchanged.
        val localEvents = response?.results?.map { Event(it.fragments.listingCard) } ?: listOf()

        launch {
            saveDiscoveryEvents(localEvents)
        }

        response
    }

    /**
     * The listings filters for the selections given; a null selection leaves its filter out. The
     * map corners make a bounding box only when both are given.
     */
    private fun listingFilters(
        neLatLng: Pair<Double, Double>?,
        swLatLng: Pair<Double, Double>?,
        categoryIds: List<Int?>?,
        dates: List<DateRangeArgument?>?,
        neighborhoods: List<String?>?,
        territories: List<Int?>?,
        venueIds: List<Int?>?,
        prices: List<FloatRangeArgument?>?
    ) = Filters(
        boundingBox = if (neLatLng != null && swLatLng != null) Optional.presentIfNotNull(
            listOf(
                GeoBoundingBoxArgument(
                    topRight = GeoPointArgument(neLatLng.first, neLatLng.second),
                    bottomLeft = GeoPointArgument(swLatLng.first, swLatLng.second),
                )
            )
        ) else Optional.absent(),
        categories = Optional.presentIfNotNull(categoryIds?.filterNotNull()),
        dates = Optional.presentIfNotNull(dates?.filterNotNull()),
        neighborhoods = Optional.presentIfNotNull(neighborhoods?.filterNotNull()),
        prices = Optional.presentIfNotNull(prices?.filterNotNull()),
        territories = Optional.presentIfNotNull(territories?.filterNotNull()),
        venues = Optional.presentIfNotNull(venueIds?.filterNotNull())
    )

    /**
     * Uses fallbackUrl as the event address, or the events path on the base URL. saveToDb goes to
     * getEventBySlug as updateOnline. With fetchByUrl, likes are loaded for the event, its venue
     * and its first artist, and nulls are skipped.
     */
    private suspend fun getEventWithFallback(fallbackUrl: String?, eventId: Int, saveToDb: Boolean, fetchByUrl: Boolean): Event? {
        // Fallback: Go to the API and fetch the event by its URL
        val url = if (fallbackUrl != null) {
            fallbackUrl
        } else {
            val path = "${apiBaseUrl}/events/$eventId"
            path
        }
        log("Event $eventId DNE in db, trying the web: $url")
        val event = getEventBySlug(url, saveToDb)
        if (fetchByUrl) {
            // An empty or null artist list gives a null artist.
            val artist = event?.artists?.firstOrNull()
            val saveEntities = listOf<Starrable?>(event, event?.venue, artist)
            checkIfStarrablesLiked(saveEntities.filterNotNull())
        }
        return event
    }

    // Feed, followers and Facebook (older screens)

    /** The feed as the older screens load it: GetFeed (the first page falls back to the cached feed). */
    suspend fun getFeed(): FeedResponse? = getFeed(null, this)

    /** The next feed page: the feed's load-more path, joined to the base URL. */
    suspend fun getFeedPage(path: String?): FeedResponse? = getFeed(path, this)

    // Like indexing (older LikeIndexingUpdateService): the likes that the device keeps are the
    // indexed ones (the current database keeps none), so deleting them empties the App Index
    suspend fun deleteAllLikes() = runWithContext { FirebaseHelper.AppIndexing.deleteAllLikes() }

    // Feed article actions (older screens): sent to the article's own links
    /** Posts to an article's relike or block link. */
    suspend fun postLink(link: String?): String? = goldstarApi.sendRequest(link)

    /** Deletes at an article's unlike link. */
    suspend fun unlike(link: String?): String? = goldstarApi.sendDeleteRequest(link)

    /** The feed pages loaded so far, kept in the repository preferences. */
    internal inner class FeedCache {
        fun read(): FeedResponse? = preferences.cachedFeed
        fun write(response: FeedResponse?) = preferences.setCachedFeed(response)
    }

    internal val feedCache = FeedCache()

    /** The signed-in user's followers (an empty response when signed out). */
    suspend fun getCurrentUserFollowers(): FollowersResponse? = GetFollowersTask(this, null)()

    /** The followers behind a user's followers link (an empty response when signed out). */
    suspend fun getUserFollowers(followersLink: String?): FollowersResponse? = GetFollowersTask(this, followersLink)()

    suspend fun facebookConnect(token: String?): FacebookConnectResponse? = goldstarApi.postFacebookConnect(token)

    /** Signs in with a Facebook account; like loginViaEmail, the token is stored before the account is fetched. */
    suspend fun facebookLogin(email: String?, facebookId: String?, token: String?): User? = runWithContext {
        // The OAuth client id and secret come from FirebaseHelper.RemoteConfig, chosen by
        // isProduction.
        val (clientId, clientSecret) = FirebaseHelper.RemoteConfig.getOauthCredentials(isProduction)
        val response = goldstarApi.postFacebookLogin(FacebookLoginRequest(email, facebookId, token, clientId, clientSecret))
        goldstarApi.preferences.accessToken = response?.accessToken
        // HAL links load after the account; their result is discarded and the user is returned. An
        // unauthorized account error rethrows before the links are loaded.
        fetchAccount().also { fetchHalLinks() }
    }

    /** True when the account was created. */
    suspend fun facebookSignup(email: String?, facebookId: String?, token: String?, postalCode: String?): Boolean =
        goldstarApi.postFacebookSignup(FacebookSignupRequest(email, facebookId, token, postalCode))

    suspend fun unlinkFacebookAccount(): String? = goldstarApi.getFacebookLogout()

    /** The territory forced from the developer menu of the older screens (0: none). */
    private var forcedTerritoryId = 0

    fun setForcedTerritoryId(id: Int) { forcedTerritoryId = id }

    fun getForcedTerritoryId() = forcedTerritoryId

    /**
     * Searches the stored territories only and returns null when none has the forced id.
     */
    fun getForcedTerritory(): Territory? = territories.firstOrNull { it.id == forcedTerritoryId }

    // Membership (older screens): read and changed through the signed-in user's membership links

    suspend fun fetchRedVelvetInfo(): RedVelvetResponse? = runWithContext {
        // With no user in memory the account is loaded first. Signed out, that gives null, which
        // is passed on to the API call.
        goldstarApi.getRedVelvetMembership(user ?: fetchUser())
    }

    suspend fun fetchRedVelvetPlans(): RedVelvetPlansResponse? = runWithContext {
        goldstarApi.getRedVelvetPlans(user ?: fetchUser())
    }

    /** Buys the membership [plan], charged to the saved card [creditCardId]. */
    suspend fun purchaseRedVelvetPlan(creditCardId: Int, plan: String, source: RedVelvetPlan.Source): String? = runWithContext {
        goldstarApi.postRedVelvetMembership(user ?: fetchUser(), creditCardId, plan, source)
    }

    suspend fun changeRedVelvetPlan(creditCardId: Int, plan: String): String? = runWithContext {
        goldstarApi.putRedVelvetMembership(user ?: fetchUser(), creditCardId, plan)
    }

    // Likes (older screens): a page of the user's likes, none while signed out
    suspend fun getLikes(starrableType: String? = null, page: Int): StarsResponse? = runWithContext {
        if (!isLoggedIn) return@runWithContext null
        goldstarApi.searchStars(starrableType, page)
    }

    // Comp queue (older screens): a two-week page of a territory's comps
    suspend fun getUnlimitedComps(territoryId: Int, page: Int): com.garlenex.model.rest.response.UnlimitedCompsResponse? = runWithContext {
        goldstarApi.getUnlimitedComps(territoryId, page)
    }

    // Listings (older screens): a page of the REST listings search (the root search link unless [url] is given)
    suspend fun getListings(url: String?, territoryId: Int, page: Int = 0): ListingsResponse? = runWithContext {
        // Falls back to the root search link from the HAL links; with neither, null is passed.
        goldstarApi.getListings(url ?: goldstarApi.halLinks?.searchLink, territoryId, null, null, null, null, null, page = page)
    }

    /**
     * A page of the root search with the older listings filters: a category id of 0 or less, a
     * missing date or a missing map corner sends no such filter; the facets' own parameters follow.
     */
    suspend fun getListings(territoryId: Int, categoryId: Int, query: String?, fromDate: String?, toDate: String?,
                            searchAreaMin: Pair<Double, Double>?, searchAreaMax: Pair<Double, Double>?,
                            facets: ArrayList<Pair<String, String>>, page: Int): ListingsResponse? = runWithContext {
        val parameters = ArrayList<Pair<String, String>>()
        // Example: categoryId 4 and facets [(price, low)] give parameters [(category_id, 4),
        // (price, low)]. A categoryId of 0 sends only the facets.
        if (categoryId > 0) parameters.add("category_id" to categoryId.toString())
        parameters.addAll(facets)
        goldstarApi.getListings(goldstarApi.halLinks?.searchLink, territoryId, query, fromDate, toDate, searchAreaMin, searchAreaMax, parameters, page = page)
    }
}
