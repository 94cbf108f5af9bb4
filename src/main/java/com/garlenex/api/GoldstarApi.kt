/*
 * Wraps the app's HTTP API in one shared object: each suspend method builds an ApiRequest through
 * one of the build*Request helpers, sends it through the injected HttpClient and parses the reply
 * with JsonHelper into a response bean, or returns the raw text. Most methods first call
 * checkHalLinks, which loads the server's link table into halLinks once and keeps it, and the ones
 * that need a signed-in user then call ensureUserValid, which throws when ApiPreferences holds no
 * access token. Every request built here passes its path through rewriteBaseUrl and gets the same
 * headers from addDefaultHeaders, both driven by ApiPreferences (environment, base URL, token,
 * referrer). The companion keeps one process-wide instance and builds the OkHttp cache and client.
 * Two Apollo GraphQL clients are held alongside, and refreshLinks rebuilds them when the API root
 * changes.
 */
package com.garlenex.api

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.core.content.pm.PackageInfoCompat
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.exception.ExpiredHoldException
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.graphql.adapter.DateAdapter
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.BraintreeToken
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Gift
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.RedVelvetPlan
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.UserDevice
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.model.rest.request.EmailLoginRequest
import com.garlenex.model.rest.request.EmailSignupRequest
import com.garlenex.model.rest.request.FacebookLoginRequest
import com.garlenex.model.rest.request.FacebookSignupRequest
import com.garlenex.model.rest.request.MagicLinkLoginRequest
import com.garlenex.model.rest.response.CategoriesResponse
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.model.rest.response.EnterLotteryResponse
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.model.rest.response.FacebookConnectResponse
import com.garlenex.model.rest.response.FollowersResponse
import com.garlenex.model.rest.response.GiftCertificateResponse
import com.garlenex.model.rest.response.HoldsResponse
import com.garlenex.model.rest.response.InventoriesResponse
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.model.rest.response.LoginMethodResponse
import com.garlenex.model.rest.response.LoginResponse
import com.garlenex.model.rest.response.MagicLinkCreationWithHoldResponse
import com.garlenex.model.rest.response.MailingSubscriptionResponse
import com.garlenex.model.rest.response.NotificationRegistrationResponse
import com.garlenex.model.rest.response.PhotosResponse
import com.garlenex.model.rest.response.PostalCodesResponse
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.model.rest.response.ReceiptResponse
import com.garlenex.model.rest.response.RedVelvetPlansResponse
import com.garlenex.model.rest.response.RedVelvetResponse
import com.garlenex.model.rest.response.ReviewsResponse
import com.garlenex.model.rest.response.RushResponse
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.model.rest.response.SuggestedCategoriesResponse
import com.garlenex.model.rest.response.SuggestedVenuesResponse
import com.garlenex.model.rest.response.TerritoriesResponse
import com.garlenex.model.rest.response.TipsResponse
import com.garlenex.model.rest.response.UsersResponse
import com.garlenex.util.DateUtil
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import com.garlenex.util.substringAfterLastDot
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

open class GoldstarApi protected constructor(context: Context,
                                             val httpClient: HttpClient,
                                             val preferences: ApiPreferences) {

    /**
     * Holds the shared instance and the factory helpers for the OkHttp cache and client; none of
     * these need a GoldstarApi to exist yet.
     */
    companion object {

        /**
         * Stays null until getOrCreate or setInstance is called, so callers of getInstance must
         * handle null.
         */
        private var instance: GoldstarApi? = null

        /**
         * Plain read of the shared field; unlike getOrCreate it never builds an instance, so it
         * needs no Context.
         */
        fun getInstance(): GoldstarApi? {
            return instance
        }

        /**
         * Replaces the shared instance outright; passing null clears it, so the next getOrCreate
         * builds a fresh GoldstarApi from the arguments it is then given.
         */
        fun setInstance(api: GoldstarApi?) {
            instance = api
        }

        /**
         * Puts the response cache in an HttpCache folder under the app's cache directory, capped
         * at 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts older entries once that size is
         * passed.
         */
        fun createHttpCache(context: Context): Cache {
            val cacheDir = File(context.getCacheDir().getAbsolutePath(), "HttpCache")
            return Cache(cacheDir, 10 * 1024 * 1024)
        }

        /**
         * Both branches set 15-second connect, read and write timeouts and a network-level logging
         * interceptor; the cache is attached only when one is given, and the second branch builds
         * the same client without it.
         */
        fun createHttpClient(cache: Cache?): OkHttpClient {
            return cache?.let {
                OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)

                    .addNetworkInterceptor(HttpLoggingInterceptor())
                    .cache(cache)
                    .build()
            } ?: run {
                OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addNetworkInterceptor(HttpLoggingInterceptor())
                    .build()
            }
        }

        /**
         * When an instance exists it is returned and the httpClient and prefs passed here are not
         * used; otherwise one is built on the application Context, so it is not tied to a caller's
         * Activity, and stored.
         */
        fun getOrCreate(context: Context, httpClient: HttpClient, prefs: ApiPreferences): GoldstarApi {
            return instance ?: run {
                GoldstarApi(context.applicationContext, httpClient , prefs).also { instance = it }
            }
        }
    }

    /**
     * Content type of the image part uploaded by postProfilePhoto and postProfilePhotoFile.
     */
    private val mediaType = "application/octet-stream".toMediaTypeOrNull()
    /**
     * Read once at construction and sent on each request as the X-ANDROID-ID header; open, so a
     * subclass can supply another value.
     */
    @SuppressLint("HardwareIds")
    open val xAndroidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * [com.garlenex.model.rest.bean.HalLinks] for top-level links in the API.
     */
    var halLinks: HalLinks? = null

    /**
     * [ApolloClient] to perform GraphQL calls
     */
    var apolloClient = createApolloClient("${preferences.baseUrl}/graphql")
        /**
         * Starts at the configured base URL plus /graphql; only refreshLinks replaces it, when the
         * API root it reads differs from the one cached before.
         */
        private set

    /** The promo-card GraphQL client. */
    internal var apolloClient2 = createDefaultApolloClient()
        /**
         * Built from preferences.graphqlUrl without the Date adapter or the shared OkHttp client
         * that createApolloClient adds; refreshLinks rebuilds it together with apolloClient.
         */
        private set

    /**
     * Reads through to the preferences on each access, so a changed preferences.baseUrl is seen
     * without rebuilding this object.
     */
    val baseUrl: String
        get() = preferences.baseUrl

    /** The user's devices registered for push, which rush alerts are tied to. */
    var userDevices: List<UserDevice>? = null

    // Stripe API Calls

    suspend fun getCreditCardsForStripeAccount(accountName: String?): CreditCardsResponse? = runWithContext {
        // The link table and a stored token are needed first; ensureUserValid throws
        // IllegalAccessException before any request is built when no token is stored.
        checkHalLinks()
        ensureUserValid()

        // Picks the first connected-card link whose name equals accountName, else the general
        // creditCardsLink; a null accountName matches only an entry whose name is also null.
        val url = halLinks?.connectedCreditCards?.firstOrNull { it.name == accountName }?.href ?: halLinks?.creditCardsLink

        JsonHelper.fromString(httpClient.execute(buildGetRequest(url)), CreditCardsResponse::class.java)
    }

    // Cancel/Refund API Calls

    suspend fun postEasyCancelPreview(purchase: Purchase?, claimQuantities: Map<Int, Int>): EasyCancelPreviewResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // Each map entry adds one claim_id and then its quantity under the same repeated array
        // keys, so each claim is directly followed by its count; {12 to 2, 15 to 1} sends claim
        // 12, 2, claim 15, 1.
        val builder = FormBody.Builder()
        claimQuantities.forEach { entry ->
            builder.add("cancellation_requests[][claim_id]", entry.key.toString())
            builder.add("cancellation_requests[][quantity]", entry.value.toString())
        }

        // The form is posted to the purchase's own preview link; a null purchase gives a null
        // path, which buildFormRequest passes on to ApiRequest.
        JsonHelper.fromString(httpClient.execute(buildFormRequest(purchase?.previewPurchaseCancellationLink, builder)), EasyCancelPreviewResponse::class.java)
    }

    // MARK:- Territory API Calls

    suspend fun getCurrentTerritory(lat: Double, lon: Double): Territory? = runWithContext {
        checkHalLinks()

        val request = buildGetRequest(halLinks?.currentTerritoryLink)

        // A coordinate of exactly 0.0 counts as no location and the request goes out without lat
        // and lon; both must be non-zero, so a point on the equator or prime meridian is also sent
        // bare.
        if (lat != 0.0 && lon != 0.0) {
            val parameters = mapOf("lat" to lat.toString(), "lon" to lon.toString())
            request.addQueryParameters(parameters)
        }

        JsonHelper.fromString(httpClient.execute(request), Territory::class.java)
    }

    // MARK:- User/Settings API Calls

    suspend fun postFollowUser(id: Int): User? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // Follows the user with this id by posting it to followsLink; deleteUser undoes it with a
        // DELETE on followsLink/id.
        val builder = FormBody.Builder()
            .add("id", "$id")
        JsonHelper.fromString(httpClient.execute(buildFormRequest(halLinks?.followsLink, builder)), User::class.java)
    }

    // Event API Calls

    /** With [ignore404], an event that the server does not know (404) gives null. */
    suspend fun getEvent(eventId: String?, forceNetwork: Boolean = false, ignore404: Boolean = false): Event? = runWithContext {
        checkHalLinks()

        // eventId is passed as the request path, so callers hand in the event's link rather than a
        // bare number.
        val request = buildGetRequest(eventId)
        // Only a forced fetch carries the one-shot Referer stored in preferences;
        // applyRefererHeader clears it once used.
        if (forceNetwork) {
            request.applyRefererHeader()
        }

        // Set from inside the handler lambda passed to execute, which records whether the response
        // code was 404 and gives null back to execute.
        var notFound = false
        try {
            JsonHelper.fromString(httpClient.execute(request) { response, _ -> null.also { notFound = response.code == 404 } }, Event::class.java)
        } catch (e: Exception) {
            // The exception is swallowed only when the caller asked for it and the handler saw a
            // 404; any other failure, or a 404 without ignore404, is rethrown unchanged.
            if (ignore404 && notFound) null else throw e
        }
    }

    // Misc. API Calls

    suspend fun postForgotPassword(email: String?): String? = runWithContext {
        checkHalLinks()

        // A null email is sent as an empty field rather than left out, and the raw reply text is
        // returned unparsed.
        val builder = FormBody.Builder().add("lost_password[email]", (email ?: ""))
        httpClient.execute(buildFormRequest(halLinks?.lostPasswordLink, builder))
    }

    // Discovery API Calls

    suspend fun getFeed(): FeedResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // In the LOCAL environment the feed is read from baseUrl/feed directly instead of feedLink
        // from the link table; every other environment uses feedLink.
        val feed = if (preferences.environment == GoldstarEnvironment.LOCAL) {
            httpClient.execute(buildGetRequest("${preferences.baseUrl}/feed"))
        }
        else {
            httpClient.execute(buildGetRequest(halLinks?.feedLink))
        }

        JsonHelper.fromString(feed, FeedResponse::class.java)
    }

    // Points links at the configured base URL in the local environment, forces https elsewhere
    private fun rewriteBaseUrl(url: String?): String? {
        return when {
            url == null -> null
            preferences.environment == GoldstarEnvironment.LOCAL -> {
                // Any url containing 3000 anywhere takes the port-3000 rule; if that regex finds
                // no match, the url is kept as is before the scheme step.
                val base = if (url.contains("3000")) {
                    url.replace(Regex("http(s?)://.*:3000"), preferences.baseUrl)
                }
                else {
                    url.replace(Regex("http(s?)://0\\.0\\.0\\.0"), preferences.baseUrl)
                }

                // Runs after the base swap, so even an https baseUrl comes out as http in LOCAL.
                base.replace(Regex("https://"), "http://")
            }
            else -> url.replace(Regex("http://"), "https://")
        }
    }

    /**
     * Adds the Referer only when preferences holds one and then clears it, so each stored referrer
     * is sent on at most one request.
     */
    private fun ApiRequest.applyRefererHeader(): ApiRequest {
        preferences.referrer?.let {
            addHeader("Referer", it)
            preferences.referrer = null
        }

        return this
    }

    /**
     * Version label for the user-agent: versionName, a dot, then the long version code, e.g.
     * versionName 5.2 with code 812 gives 5.2.812.
     */
    internal val appVersion = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val longVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        "${packageInfo.versionName}.$longVersionCode"
    } catch (e: Exception) {
        // A failed package lookup is printed and the label becomes null instead of failing
        // construction.
        e.printStackTrace()
        null
    }

    /**
     * Applied last by every build*Request helper, so each request carries the HAL Accept type, the
     * token, the user-agent, the device id and the referrer id whatever else was set on it.
     */
    private fun ApiRequest.addDefaultHeaders(): ApiRequest = apply {
        addHeader("Accept", "application/hal+json")
            .addHeader("Authorization", "Token token=${preferences.accessToken}")
            .addHeader("user-agent", "Android/${Build.VERSION.SDK_INT} Goldstar/${appVersion}")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("X-ANDROID-ID", xAndroidId)
            .addHeader("Signed-Global-Referrer-Id", preferences.signedGlobalReferrerId)
            .addHeader("X-App-Revision", "20230802")
            .addHeader("Accept-Language", "en-US")
        // App-Instance-Id is the one optional header; it is left off while preferences has no
        // value for it.
        preferences.appInstanceId?.let { addHeader("App-Instance-Id", it) }
    }

    /**
     * Reads preferences.graphqlUrl when called, so a rebuild from refreshLinks picks up a changed
     * setting.
     */
    private fun createDefaultApolloClient(): ApolloClient {
        return ApolloClient.Builder()
            .serverUrl(preferences.graphqlUrl)
            .build()
    }

    /**
     * Checks only that a token is stored, not that the server still accepts it; the throw happens
     * before any request is built, so nothing is sent.
     */
    private fun ensureUserValid() {
        if (!hasAccessToken()) {
            throw IllegalAccessException("User invalid for endpoint")
        }
    }


    /**
     * Posts the code, event_id and hold_id to giftCertificatesValidateLink; a null code is sent as
     * an empty value and the reply parsed into GiftCertificateResponse.
     */
    suspend fun postGiftCertificateValidation(code: String?, eventId: Int, holdId: Int) =
        runWithContext {
            checkHalLinks()
            val formData = FormBody.Builder()
                .add("code", code.orEmpty())
                .add("event_id", eventId.toString())
                .add("hold_id", holdId.toString())

            httpClient.execute(
                buildFormRequest(halLinks?.giftCertificatesValidateLink, formData)
            )
                .run {
                    JsonHelper.fromString(this, GiftCertificateResponse::class.java)
                }
        }

    /**
     * The signed-in user's followers at followersLink; getFollowersForUser reads another user's
     * list from the link it is given and skips the token check.
     */
    suspend fun getFollowers() = runWithContext {
        checkHalLinks()
        ensureUserValid()

        httpClient.execute(buildGetRequest(halLinks?.followersLink))
            .run {
                JsonHelper.fromString(this, FollowersResponse::class.java)
            }
    }

    suspend fun postHold(
        params: Map<Int, Int>,
        purchaseGroupSlug: String?,
        longHold: Boolean
    ) = runWithContext {
        checkHalLinks()
        // Form for a new hold: hold_type=long only when longHold, one offers[offerId]=count per
        // map entry and the purchase group slug when given; {7 to 2} sends offers[7]=2. No token
        // check is made.
        val formData = FormBody.Builder()
        if (longHold) {
            formData.add("hold_type", "long")
        }

        params.forEach { (key, value) -> formData.add("offers[$key]", value.toString()) }
        purchaseGroupSlug?.also {
            formData.add("purchase_group_slug", it)
        }

        httpClient.execute(buildFormRequest(halLinks?.holdsLink, formData))
            .run {
                JsonHelper.fromString(this, Hold::class.java)
            }
    }

    suspend fun getFollowersForUser(userLink: String?) = runWithContext {
        checkHalLinks()
        httpClient.execute(buildGetRequest(userLink))
            .run {
                JsonHelper.fromString(this, FollowersResponse::class.java)
            }
    }

    /**
     * The login bean is serialized to JSON and posted to xauthAccessTokenOauthLink, the same
     * endpoint postMagicLinkLogin and postFacebookLogin use; the LoginResponse is handed back and
     * no token is stored here.
     */
    suspend fun postLogin(
        email: String?,
        password: String?,
        clientId: String?,
        clientSecret: String?
    ) = runWithContext {
        checkHalLinks()

        EmailLoginRequest(email, password, clientId, clientSecret)
            .run {
                httpClient.execute(
                    buildPostRequest(
                        halLinks?.xauthAccessTokenOauthLink,
                        JsonHelper.toJson(this)
                    )
                )
            }
            .run {
                JsonHelper.fromString(this, LoginResponse::class.java)
            }
    }

    /**
     * Posts lottery_id plus the same offers[offerId]=count pairs that postHold sends, to
     * lotteryEntriesLink.
     */
    suspend fun postLottery(lotteryId: Int, params: Map<Int, Int>) = runWithContext {
        checkHalLinks()
        val formBody = FormBody.Builder()
            .add("lottery_id", lotteryId.toString())
        params.forEach { (key, value) ->
            formBody.add("offers[$key]", value.toString())
        }
        httpClient.execute(buildFormRequest(halLinks?.lotteryEntriesLink, formBody))
            .run {
                JsonHelper.fromString(this, EnterLotteryResponse::class.java)
            }
    }

    /**
     * A null email becomes an empty field; the raw reply is returned unparsed.
     */
    suspend fun postMagicLink(email: String?) = runWithContext {
        checkHalLinks()
        val formBody = FormBody.Builder()
            .add("email", email.orEmpty())
        httpClient.execute(buildFormRequest(halLinks?.magicLinksLink, formBody))
    }

    /**
     * holdUrl is the hold's own link and is used as the request path.
     */
    suspend fun getHold(holdUrl: String?) = runWithContext {
        checkHalLinks()
        ensureUserValid()

        httpClient.execute(buildGetRequest(holdUrl))
            .run {
                JsonHelper.fromString(this, Hold::class.java)
            }
    }

    suspend fun postMagicLinkLogin(
        magicToken: String?,
        clientId: String?,
        clientSecret: String?
    ) = runWithContext {
        checkHalLinks()
        MagicLinkLoginRequest(magicToken, clientId, clientSecret)
            .run {
                httpClient.execute(
                    buildPostRequest(
                        halLinks?.xauthAccessTokenOauthLink,
                        JsonHelper.toJson(this)
                    )
                )
            }
            .run {
                JsonHelper.fromString(this, LoginResponse::class.java)
            }
    }

    /**
     * holdsLink is also where postHold posts and the base deleteHold appends an id to.
     */
    suspend fun getHolds(): HoldsResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        httpClient.execute(buildGetRequest(halLinks?.holdsLink))
            .run {
                JsonHelper.fromString(this, HoldsResponse::class.java)
            }
    }


    suspend fun postMagicLinkWithHold(email: String?, offerCounts: Map<Int, Int>, purchaseGroup: String?): MagicLinkCreationWithHoldResponse? = runWithContext {
        checkHalLinks()
        // Same offers and purchase_group_slug fields as postHold, posted to
        // magicLinksCheckoutsLink together with the email.
        val formBuilder = FormBody.Builder()
        formBuilder.add("email", email ?: "")

        offerCounts.forEach { (offerId, count) ->
            formBuilder.add("offers[$offerId]", count.toString())
        }

        if (purchaseGroup != null) {
            formBuilder.add("purchase_group_slug", purchaseGroup)
        }

        httpClient.execute(
                buildFormRequest(halLinks?.magicLinksCheckoutsLink, formBuilder)
        ).let { JsonHelper.fromString(it, MagicLinkCreationWithHoldResponse::class.java) }?.apply {
            // The hold link is built from baseUrl and the returned holdId, e.g. holdId 42 gives
            // <baseUrl>/holds/42; skipped when the body does not parse.
            this.holdLink = "${preferences.baseUrl}/holds/$holdId"
        }
    }


    /**
     * Registers a device push token for a territory; platform is fixed to android.
     */
    suspend fun postNotificationRegistration(territoryId: Int, deviceToken: String?): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        val formBuilder = FormBody.Builder()
                .add("territory_id", territoryId.toString())
                .add("platform", "android")

        // A null token is sent as an empty value rather than left out.
        formBuilder.add("device_token", deviceToken ?: "")

        httpClient.execute(
                buildFormRequest(
                        halLinks?.notificationRegistrationsLink,
                        formBuilder
                )
        )
    }

    /**
     * Reads inventories from the url the caller holds; no token is required.
     */
    suspend fun getInventories(
            url: String?
    ): InventoriesResponse? = runWithContext {
        checkHalLinks()
        val request = buildGetRequest(url)
        JsonHelper.fromString(httpClient.execute(request), InventoriesResponse::class.java)
    }

    suspend fun postProfilePhoto(contentResolver: ContentResolver, uri: Uri?): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // A null uri returns null after the link and token checks, so no upload is attempted.
        if (uri == null) return@runWithContext null

        // The whole image is read into memory before upload; inputStream!! below throws when the
        // resolver gave no stream.
        val inputStream = contentResolver.openInputStream(uri)
        val bytes = inputStream.use { ByteArrayOutputStream().use { buffer ->
            var nRead: Int
            // Copies in 1,024-byte chunks until read returns -1; a 3,000-byte image takes reads of
            // 1,024, 1,024 and 952 bytes, then the final -1.
            val data = ByteArray(1024)

            nRead = inputStream!!.read(data)
            while (nRead != -1) {
                buffer.write(data, 0, nRead)
                nRead = inputStream.read(data)
            }

            buffer.toByteArray()
        } }

        // The upload's file name is the uri's last path segment, with an extension added when it
        // has none.
        var fileName = uri.lastPathSegment
        val extension = fileName.substringAfterLastDot()
        if (extension.isNullOrBlank()) {
            // The extension comes from the content type the resolver reports, falling back to jpg
            // when no extension is known for it; a segment 1234 with type image/png becomes
            // 1234.png.
            val mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
                    ?: "jpg"
            val mimeTypeExtension = ".${mimeType}"
            fileName += mimeTypeExtension
        }

        // A single form part named image, whose Content-Disposition carries the file name and
        // whose body is the whole byte array as octet-stream.
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        headersOf("Content-Disposition", "form-data; name=\"image\"; filename=\"$fileName\""),
                        bytes.toRequestBody(mediaType, 0, bytes.size)
                )
                .build()

        // Posted through buildBodyRequest to profilePhotoLink; the raw reply text is returned.
        httpClient.execute(buildBodyRequest(halLinks?.profilePhotoLink, multipartBody))
    }

    suspend fun getListings(
            url: String?,
            territoryId: Int,
            query: String?,
            fromDate: String?,
            toDate: String?,
            nePoint: Pair<Double, Double>?,
            swPoint: Pair<Double, Double>?,
            extraParameters: ArrayList<Pair<String, String>> = ArrayList(),
            page: Int = 0,
            perPage: Int = 0
    ): ListingsResponse? = runWithContext {
        checkHalLinks()

        // A given url replaces listingsLink; forceNetwork is applied to every listings request
        // built here.
        val request = buildGetRequest(url ?: halLinks?.listingsLink)
                .forceNetwork()

        // Query pairs in order: territory, text query, date range, map box, caller extras, then
        // paging; each group is left out when its inputs are missing.
        val params = mutableListOf<Pair<String, String>>()
        // A territory of 0 means none and sends no territory_id.
        if (territoryId != 0) {
            params.add(
                    Pair("territory_id", territoryId.toString())
            )
        }
        if (query.isNotNullOrBlank()) {
            params.add(Pair("q", query!!))
        }
        // The range is sent only when both dates are present; one date on its own is dropped.
        if (fromDate != null && toDate != null) {
            params.add(Pair("from_date", fromDate))
            params.add(Pair("to_date", toDate))
        }
        // The map box needs both corners; in each pair first is the latitude and second the
        // longitude.
        if (nePoint != null && swPoint != null) {
            params.add(Pair("ne_point[latitude]", nePoint.first.toString()))
            params.add(Pair("ne_point[longitude]", nePoint.second.toString()))
            params.add(Pair("sw_point[latitude]", swPoint.first.toString()))
            params.add(Pair("sw_point[longitude]", swPoint.second.toString()))
        }

        // Caller extras follow the built-in pairs, so a key given in both appears twice in the
        // query.
        params.addAll(extraParameters)
        // Paging params go out only for page 1 and up; page 0 sends neither page nor per_page.
        if (page > 0) {
            params.add(Pair("page", page.toString()))

            // if per_page isn't populated yet, see if we need to initialize it
            var calculatedSize = perPage
            if (calculatedSize == 0) {
                // Default page size is 250 for a map-box search and 20 otherwise; page 2 with
                // perPage 0 and both corners gives page=2 and per_page=250.
                calculatedSize = if (nePoint != null && swPoint != null) 250 else 20
            }

            params.add(Pair("per_page", calculatedSize.toString()))
        }

        request.addQueryParameters(params)

        httpClient.execute(request).let {
            JsonHelper.fromString(it, ListingsResponse::class.java)
        }
    }

    suspend fun postProfilePhotoFile(file: File?): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // A null file returns null with no request.
        if (file == null) return@runWithContext null

        // The name sent is the last element of the path split on the separator, e.g.
        // /data/x/photo.jpg gives photo.jpg; the file itself is streamed as the part body rather
        // than read into memory first.
        val filePath = file.path.split(File.separator)

        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        headersOf("Content-Disposition", "form-data; name=\"image\"; filename=\"${filePath.last()}\""),
                        file.asRequestBody(mediaType)
                )
                .build()

        httpClient.execute(buildBodyRequest(halLinks?.profilePhotoLink, multipartBody))
    }

    /**
     * Reads the user's own mailingListSubscriptionsLink, the same link
     * putUpdateMailingSubscriptions writes to.
     */
    suspend fun getMailingSubscriptions(
        user: User?
    ): MailingSubscriptionResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        val request = buildGetRequest(user?.mailingListSubscriptionsLink)

        val json = httpClient.execute(request)

        JsonHelper.fromString(
            json,
            MailingSubscriptionResponse::class.java
        )
    }



    suspend fun getMoreFeedArticles(path: String?): FeedResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // path is appended to baseUrl as is, so it has to be a server-relative path starting
            // with a slash, e.g. /feed?page=2.
            val json = httpClient.execute(buildGetRequest(preferences.baseUrl + path))
            JsonHelper.fromString(json, FeedResponse::class.java)
        }
    }

    /**
     * Posts the gift's email to its own resendEmailLink; no token check is made here.
     */
    suspend fun postResendGift(gift: Gift?): String? {
        return runWithContext {
            checkHalLinks()

            val body = FormBody.Builder()
                .add("gift[email]", gift?.email.toString())
                .build()

            httpClient.execute(buildBodyRequest(gift?.resendEmailLink, body))
        }
    }

    suspend fun getNewFollow(): UsersResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            val json = httpClient.execute(buildGetRequest(halLinks?.newFollowLink))
            JsonHelper.fromString(json, UsersResponse::class.java)
        }
    }

    suspend fun postReview(rating: Float, review: String?, url: String?): String? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // The rating is truncated to an int, so 4.7 is sent as 4; a null review is sent as an
            // empty string.
            val body = FormBody.Builder()
                .add("attendance[rating]", rating.toInt().toString())
                .add("attendance[review]", review ?: "")
                // asks the server to treat this POST as a PUT
                .add("_method", "put")

            httpClient.execute(buildFormRequest(url, body))
        }
    }

    suspend fun getNextListings(path: String?, territoryId: Int): ListingsResponse? {
        return runWithContext {
            checkHalLinks()

            // territory_id is always added here, even 0, unlike getListings, which drops it for 0.
            val request = buildGetRequest(path)
                .forceNetwork()
                .addQueryParameter("territory_id", territoryId.toString())
            val json = httpClient.execute(request)
            JsonHelper.fromString(json, ListingsResponse::class.java)
        }
    }

    suspend fun postSignup(email: String?, password: String?, name: String?): String? {
        return runWithContext {
            checkHalLinks()

            // The signup bean is serialized to JSON and posted to signupLink, the same link
            // postFacebookSignup uses; the raw reply is returned.
            val request = EmailSignupRequest(
                email,
                password,
                name
            )

            httpClient.execute(buildPostRequest(halLinks?.signupLink, JsonHelper.toJson(request)))
        }
    }

    @Throws(NoNotificationPreferencesException::class)
    suspend fun getNotificationRegistrations(id: String?): NotificationRegistrationResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // Reads one registration at notificationRegistrationsLink/id; the response goes
            // through NotificationRegistrationErrorHandler, and the @Throws declares
            // NoNotificationPreferencesException for Java callers.
            val json = httpClient.execute(buildGetRequest(halLinks?.notificationRegistrationsLink + "/" + id), NotificationRegistrationErrorHandler)
            JsonHelper.fromString(json, NotificationRegistrationResponse::class.java)
        }
    }

    suspend fun postStar(starrable: Starrable): Star? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // The starred object supplies both the id and the type string sent; the Star parsed
            // from the reply is what deleteStar later takes.
            val body = FormBody.Builder()
                .add("starrable_id", starrable.starId().toString())
                .add("starrable_type", starrable.starType())

            val json = httpClient.execute(buildFormRequest(halLinks?.starsLink, body))
            JsonHelper.fromString(json, Star::class.java)
        }
    }

    suspend fun getPastPurchases(path: String?): PurchasesResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // A given path replaces pastPurchasesLink.
            val json = httpClient.execute(buildGetRequest(path ?: halLinks?.pastPurchasesLink))
            JsonHelper.fromString(json, PurchasesResponse::class.java)
        }
    }

    // Tickets (older screens): another member's past purchases, at their profile's link
    suspend fun getPastPurchasesForUser(user: User?): PurchasesResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Reads from the given user's pastPurchasesLink; a null user gives a null path.
        JsonHelper.fromString(httpClient.execute(buildGetRequest(user?.pastPurchasesLink)), PurchasesResponse::class.java)
    }

    suspend fun postUserBlocked(id: String?): User? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()

            // id is used as the request URL itself and posted with an empty body.
            val url = id
            val json = httpClient.execute(buildPostRequest(url, ""))
            JsonHelper.fromString(json, User::class.java)
        }
    }


    suspend fun getPostalCodes(latitude: Double, longitude: Double): PostalCodesResponse? = runWithContext {
        checkHalLinks()

        // The longitude goes out under the key long, not lon as getCurrentTerritory sends it.
        val request = buildGetRequest(halLinks?.getPostalCodes())
                .addQueryParameter("lat", latitude.toString())
                .addQueryParameter("long", longitude.toString())

        val body = httpClient.execute(request)

        JsonHelper.fromString(body, PostalCodesResponse::class.java)
    }

    suspend fun getPostalCodes(query: String?): PostalCodesResponse? = runWithContext {
        checkHalLinks()

        val request = buildGetRequest(halLinks?.getPostalCodes())

        // A null query sends no q parameter, so the request carries no filter.
        if (query != null) {
            request.addQueryParameter("q", query)
        }

        val body = httpClient.execute(request)

        JsonHelper.fromString(body, PostalCodesResponse::class.java)
    }

    fun buildPutRequest(path: String?, builder: FormBody.Builder?): ApiRequest {
        // Like buildFormRequest but through ApiRequest.setFormBody instead of postForm; the
        // account updates and putRedVelvetMembership use it, while the other put* methods go
        // through buildFormRequest.
        return ApiRequest(path?.let { rewriteBaseUrl(it) }).setFormBody(builder).addDefaultHeaders()
    }

    //#region Purchases

    suspend fun getPurchaseAndSessionId(path: String?, deviceId: String?): Pair<Purchase?, String> = runWithContext {
        checkHalLinks()

        // device_id (empty when null) and device_os=android go out as query params;
        // executeWithResponse keeps the headers so the cookie can be read.
        val request = buildGetRequest(path)
                .addQueryParameter("device_id", deviceId ?: "")
                .addQueryParameter("device_os", "android")

        val response = httpClient.executeWithResponse(request)
        val purchase = JsonHelper.fromString(response.body, Purchase::class.java)

        // Session id is the first part of the Set-Cookie header that carries it
        val sessionId = response.getHeaders("Set-Cookie")
                ?.firstOrNull { it.contains("session_id") }
                ?.split(";")
                ?.firstOrNull() ?: ""

        // A header session_id=abc; path=/ yields session_id=abc; the second value is an empty
        // string when no Set-Cookie header carries session_id.
        Pair(purchase, sessionId)
    }

    suspend fun getPurchaseGroups(path: String?): PurchaseGroupsResponse? = runWithContext {
        checkHalLinks()

        val body = httpClient.execute(buildGetRequest(path))

        JsonHelper.fromString(body, PurchaseGroupsResponse::class.java)
    }

    //#endregion

    //#region Receipts

    suspend fun getReceipts(path: String?): ReceiptResponse? = runWithContext {
        checkHalLinks()

        val body = httpClient.execute(buildGetRequest(path))

        JsonHelper.fromString(body, ReceiptResponse::class.java)
    }

    //#endregion

    //#region Accounts

    suspend fun putAccount(
            name: String?,
            postalCode1: String?,
            postalCode2: String?,
            postalCode3: String?,
            email: String?,
            password: String?
    ): User? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // Only non-null arguments are sent, so a null argument puts nothing in the form for that
        // field.
        val body = FormBody.Builder().apply {
            name?.let { add("account[name]", it) }
            // Up to three postal codes share one array key in argument order; null ones are
            // skipped, so codes 1 and 3 alone are sent as a two-item list.
            postalCode1?.let { add("account[postal_codes][]", it) }
            postalCode2?.let { add("account[postal_codes][]", it) }
            postalCode3?.let { add("account[postal_codes][]", it) }
            email?.let { add("account[email]", it) }
            password?.let { add("account[password]", it) }
        }

        val s = httpClient.execute(buildPutRequest(halLinks?.accountLink, body))

        JsonHelper.fromString(s, User::class.java)
    }

    suspend fun putAccountDayOfWeekPreferences(days: IntArray): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        val body = FormBody.Builder().apply {
            // A non-empty array sends one repeated key per day, e.g. [1, 5] gives two values.
            if (days.isNotEmpty()) {
                days.forEach { d ->
                    add("account[day_of_week_preference][]", d.toString())
                }
            } else {
                // An empty array still sends the key once with an empty value; without it the form
                // would carry no day field at all.
                add("account[day_of_week_preference][]", "")
            }
        }

        httpClient.execute(buildPutRequest(halLinks?.accountLink, body))
    }

    suspend fun putAccountOnboarded(): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // Sets only the onboarded flag; nothing else goes in the form.
        val body = FormBody.Builder().add("account[onboarded]", "true")

        httpClient.execute(buildPutRequest(halLinks?.accountLink, body))
    }

    //#endregion

    //#region Orders

    // Will-call

    suspend fun postWillCallName(firstName: String, lastName: String, phone: String, ticketId: Int): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // The form is sent as a POST carrying _method=patch for the server to read; the names and
        // phone go under purchase[...].
        val s = FormBody.Builder()
                .add("_method", "patch")
                .add("purchase[first_name]", firstName)
                .add("purchase[last_name]", lastName)
                .add("purchase[phone]", phone)

        // The ticket URL is selfLink followed directly by my_tickets/<ticketId>, e.g. id 9 gives
        // <selfLink>my_tickets/9, so selfLink is expected to end with a slash.
        httpClient.execute(buildFormRequest("${halLinks?.selfLink}my_tickets/$ticketId", s))
    }

    //#endregion


    suspend fun putNotificationRegistration(registrationId: String?, lifecycle: Boolean, promotional: Boolean): String? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()
            // Both preferences are sent as true or false text, through buildFormRequest to
            // notificationRegistrationsLink/<registrationId>.
            val builder = FormBody.Builder()
                .add("lifecycle_preference", lifecycle.toString())
                .add("promotional_preference", promotional.toString())
            httpClient.execute(buildFormRequest("${halLinks?.notificationRegistrationsLink}/$registrationId", builder))
        }
    }

    suspend fun getReviews(path: String?): ReviewsResponse? {
        return runWithContext {
            checkHalLinks()
            val request = buildGetRequest(path)
            JsonHelper.fromString(httpClient.execute(request), ReviewsResponse::class.java)
        }
    }

    suspend fun putResetPassword(url: String?, password: String?): String? {
        return runWithContext {
            checkHalLinks()
            // The one password fills both the password and the confirmation field; url is the
            // reset link passed in, and no token check is made.
            val builder = FormBody.Builder()
                .add("user[password]", password.toString())
                .add("user[password_confirmation]", password.toString())
            httpClient.execute(buildFormRequest(url, builder))
        }
    }

    suspend fun getShow(path: String?): Show? {
        return runWithContext {
            checkHalLinks()
            JsonHelper.fromString(httpClient.execute(buildGetRequest(path)), Show::class.java)
        }
    }

    suspend fun putUpdateMailingSubscriptions(user: User?, mailingLists: List<MailingList>): String? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()
            // One id and one 1-or-0 flag per list under repeated keys, in list order: lists 3 (on)
            // and 8 (off) give id 3, 1, id 8, 0; an empty list posts an empty form.
            val builder = FormBody.Builder()
            for (mailingList in mailingLists) {
                builder.add("mailing_lists[][id]", mailingList.id.toString())
                builder.add("mailing_lists[][is_subscribed]", if (mailingList.isSubscribed) "1" else "0")
            }
            httpClient.execute(buildFormRequest(user?.mailingListSubscriptionsLink, builder))
        }
    }

    suspend fun getStars(starrableType: String?, path: String?): StarsResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()
            // A given path replaces starsLink; the optional type filter goes under
            // starrable_types[].
            val request = buildGetRequest(path ?: halLinks?.starsLink)
            starrableType?.let {
                request.addQueryParameter("starrable_types[]", it)
            }
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }

    suspend fun refreshLinks(): HalLinks? {
        return runWithContext {
            // The current self link is saved before the fetch, so a change of API root can be
            // detected below.
            val currentSelfLink = halLinks?.selfLink
            // Reads suppliers/links straight from baseUrl without checkHalLinks, so it works even
            // before any table is loaded.
            val response = httpClient.execute(buildGetRequest("${preferences.baseUrl}/suppliers/links"))
            // A body that does not parse keeps the previous table instead of clearing it.
            halLinks = JsonHelper.fromString(response, HalLinks::class.java) ?: halLinks
            // A new API root needs new GraphQL clients (the promo-card one follows the server setting)
            if (currentSelfLink != halLinks?.selfLink) {
                // On a first refresh the saved self link is null, which differs from any loaded
                // one, so both GraphQL clients are rebuilt then as well.
                apolloClient = createApolloClient("${halLinks?.selfLink}graphql")
                apolloClient2 = createDefaultApolloClient()
            }
            halLinks
        }
    }

    suspend fun getStarsCreatedFor(starrables: List<Starrable>): StarsResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()
            val request = buildGetRequest(halLinks?.starsCreatedForLink)
            // Each starrable adds its own queryKey with its id; ones with a null queryKey are
            // skipped, and an empty list sends no filter at all.
            starrables.forEach { starrable ->
                starrable.queryKey?.let {
                    request.addQueryParameter(it, starrable.starId().toString())
                }
            }
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }

    suspend fun getStarsCreatedForVenue(venue: Venue): StarsResponse? {
        return runWithContext {
            checkHalLinks()
            ensureUserValid()
            val request = buildGetRequest(halLinks?.starsCreatedForLink)
            // Same lookup for one venue, always under the venues[] key.
            request.addQueryParameter("venues[]", venue.id.toString())
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }


    suspend fun getStripeSetupIntentToken() : String? = runWithContext {
        checkHalLinks()
        // With no vault token link in the table the call returns null without any request.
        if (halLinks?.stripeVaultTokenLink != null) {
            var link = halLinks?.stripeVaultTokenLink
            // Relative links are resolved against the configured base URL
            if (link != null && !link.startsWith("http")) {
                link = "${preferences.baseUrl}$link"
            }
            // The reply is read as a BraintreeToken and only its token text is returned; null when
            // the body does not parse.
            JsonHelper.fromString(
                httpClient.execute(buildGetRequest(link)),
                BraintreeToken::class.java
            )?.token
        } else {
            null
        }
    }

    //
    // Notifications
    //

    suspend fun unregisterForNotifications(registrationId: String?) : String? = runWithContext {
        checkHalLinks()
        // DELETE on notificationRegistrationsLink/<registrationId>; unlike
        // putNotificationRegistration, no token check is made.
        httpClient.execute(
            buildDeleteRequest(
                "${halLinks?.notificationRegistrationsLink}/${registrationId}"
            )
        )
    }

    //
    // Verb
    //

    suspend fun getSuggestedCategories(): SuggestedCategoriesResponse? = runWithContext {
        // This call and the suggested venues, territories and tips reads below need only the link
        // table, not a token.
        checkHalLinks()
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(halLinks?.suggestedCategoriesLink)
            ),
            SuggestedCategoriesResponse::class.java
        )
    }

    suspend fun getSuggestedVenues(): SuggestedVenuesResponse? = runWithContext {
        checkHalLinks()
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(halLinks?.suggestedVenuesLink)
            ),
            SuggestedVenuesResponse::class.java
        )
    }

    suspend fun getTerritories(): TerritoriesResponse? = runWithContext {
        checkHalLinks()
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(halLinks?.territoriesLink)
            ),
            TerritoriesResponse::class.java
        )
    }

    suspend fun getTips(link: String?): TipsResponse? = runWithContext {
        checkHalLinks()
        JsonHelper.fromString(
            httpClient.execute(buildGetRequest(link)),
            TipsResponse::class.java
        )
    }

    fun createApolloClient(baseUrl: String): ApolloClient {
        // Registers DateAdapter for the schema's Date scalar and sends through httpClient.client,
        // so GraphQL calls share that OkHttp client's setup.
        return ApolloClient.Builder()
            .addCustomScalarAdapter(com.garlenex.graphql.type.Date.type, DateAdapter())
            .serverUrl(baseUrl)
            .okHttpClient(httpClient.client)
            .build()
    }

    //
    // Wallet
    //

    suspend fun getUpcomingPurchases(link: String?): PurchasesResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        // A given link replaces upcomingPurchasesLink.
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(link ?: halLinks?.upcomingPurchasesLink)
            ),
            PurchasesResponse::class.java
        )
    }

    //
    // User (properties)
    //

    suspend fun getUser(link: String?): User? = runWithContext {
        checkHalLinks()
        // Any user by link, read without a token check; getVenue below works the same way for
        // venues.
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(link)
            ),
            User::class.java
        )
    }

    suspend fun getVenue(link: String?): Venue? = runWithContext {
        checkHalLinks()
        JsonHelper.fromString(
            httpClient.execute(
                buildGetRequest(link)
            ),
            Venue::class.java
        )
    }


    /** The signed-in account; with [ignoreLocations] the server is asked to leave its locations out. */
    suspend fun getAccount(ignoreLocations: Boolean): User? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.accountLink)
        // With ignoreLocations the query gets ignore_locations=true; otherwise the bare
        // accountLink is read.
        if (ignoreLocations) {
            request.addQueryParameter("ignore_locations", "true")
        }
        // The response goes through AccountErrorHandler, as in the pair-returning getAccount
        // below.
        JsonHelper.fromString(httpClient.execute(request, AccountErrorHandler), User::class.java)
    }

    suspend fun getAccount(): Pair<User?, String> = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.accountLink)
        // executeWithResponse keeps the headers, so the session cookie part can be returned next
        // to the parsed user; it is empty when no Set-Cookie carries session_id.
        val response = httpClient.executeWithResponse(request, AccountErrorHandler)
        // Keeps only the "session_id=..." part of the matching Set-Cookie header
        Pair(JsonHelper.fromString(response.body, User::class.java),
                response.getHeaders("Set-Cookie")?.firstOrNull { it.contains("session_id") }?.split(";")?.firstOrNull() ?: ""
        )
    }
    suspend fun getAttendance(url: String?): Attendance? = runWithContext {
        checkHalLinks()
        val request = buildGetRequest(url)
        // The attendance is read from the url given; no token check.
        JsonHelper.fromString(httpClient.execute(request), Attendance::class.java)
    }

    suspend fun postCall(url: String?): String? = runWithContext {
        // A bare POST with no body to any URL, with no link or token check; sendRequest adds both
        // checks before calling it.
        httpClient.execute(buildPostRequest(url, null))
    }

    suspend fun deleteCall(url: String?): String? = runWithContext {
        // A bare DELETE to any URL, with no link or token check; sendDeleteRequest adds both.
        httpClient.execute(buildDeleteRequest(url))
    }

    suspend fun deleteUser(id: Int): User? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Unfollows: the DELETE goes to followsLink/<id>, the link postFollowUser posts to, and
        // the reply is parsed as the User.
        val request = buildDeleteRequest(halLinks?.followsLink + "/" + id)
        JsonHelper.fromString(httpClient.execute(request), User::class.java)
    }

    suspend fun deleteCreditCard(id: Int): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Removes saved card <id> at creditCardsLink/<id>; the raw reply is returned.
        httpClient.execute(buildDeleteRequest(halLinks?.creditCardsLink + "/" + id))
    }

    suspend fun deleteHold(id: Int): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Releases hold <id> at holdsLink/<id>.
        httpClient.execute(buildDeleteRequest(halLinks?.holdsLink + "/" + id))
    }

    suspend fun confirmEmailChange(token: String) = runWithContext {
        // Needs a token but not the link table, as the URL is built from baseUrl and the given
        // token, e.g. token abc gives <baseUrl>/account/user_email_change/abc.
        ensureUserValid()
        val url = "${preferences.baseUrl}/account/user_email_change/$token"
        val request = buildGetRequest(url)
        httpClient.execute(request)
    }

    suspend fun postBraintreeCreditCard(nonce: String,
                                        firstName: String,
                                        lastName: String,
                                        isDefault: Boolean): CreditCard? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Adds a card from the payment nonce with the cardholder's name and the default flag as
        // true or false text; the new CreditCard is parsed from the reply.
        val builder: FormBody.Builder = FormBody.Builder()
                .add("credit_card[nonce]", nonce)
                .add("credit_card[first_name]", firstName)
                .add("credit_card[last_name]", lastName)
                .add("credit_card[default]", isDefault.toString())
        val request = buildFormRequest(halLinks?.creditCardsLink, builder)
        JsonHelper.fromString(httpClient.execute(request), CreditCard::class.java)
    }

    suspend fun postAppReviewPerformed(result: AppReviewRequest.Result?): String? = runWithContext {
        checkHalLinks()
        // The enum constant's name is lowercased with Locale.US, so the result does not vary with
        // the device locale; null sends an empty string.
        val resultString = result?.name?.lowercase(Locale.US) ?: ""
        val json = JsonHelper.toJson(AppReviewRequest(resultString))
        val request = buildPostRequest(halLinks?.appReviewRequestsLink, json)
        httpClient.execute(request)
    }

    /**
     * True whenever a token string is stored, even one the server no longer accepts;
     * ensureUserValid relies on it.
     */
    fun hasAccessToken(): Boolean = preferences.accessToken != null

    fun buildBodyRequest(path: String?, body: RequestBody?): ApiRequest {
        // The build*Request helpers share one shape: rewrite the path with rewriteBaseUrl (a null
        // path stays null), set the verb and body on ApiRequest, then add the default headers.
        // This one takes a ready RequestBody, such as a multipart body or a built form.
        val request = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return request.postBody(body).addDefaultHeaders()
    }

    fun buildPostRequest(path: String?, body: String?): ApiRequest {
        // The body is a string, such as JSON from JsonHelper.toJson; null is passed on to
        // ApiRequest.post as is.
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return request.post(body).addDefaultHeaders()
    }

    fun buildGetRequest(path: String?): ApiRequest {
        // No body; callers add query parameters to the returned request.
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return request.addDefaultHeaders()
    }

    fun buildFormRequest(path: String?, formBuilder: FormBody.Builder?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        // Takes the form builder itself; ApiRequest.postForm receives it unbuilt.
        return request.postForm(formBuilder).addDefaultHeaders()
    }

    fun buildDeleteRequest(path: String?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return request.delete().addDefaultHeaders()
    }


    /**
     * Switches the rush alert of [eventId] on or off for the device [deviceId] (the older rush
     * service, reached at [url]).
     */
    suspend fun setRush(url: String, eventId: Int, deviceId: Int, isTurnOn: Boolean): RushResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // The keys eventId and isTurnOn are camel case next to the snake-case device_id; the flag
        // is sent as true or false.
        val body = FormBody.Builder()
            .add("eventId", eventId.toString())
            .add("device_id", deviceId.toString())
            .add("isTurnOn", isTurnOn.toString())
        JsonHelper.fromString(httpClient.execute(buildFormRequest(url, body)), RushResponse::class.java)
    }

    /** The rush of an event from the older rush service; [url] names the event. */
    suspend fun checkRush(url: String, eventId: Int): RushResponse? = runWithContext {
        checkHalLinks()
        // Needs no token; the rush is read from url as given.
        JsonHelper.fromString(httpClient.execute(buildGetRequest(url)), RushResponse::class.java)
    }

    /** The server's root links (suppliers/links), as refreshLinks reads them; none when the body does not parse. */
    private fun genRootHalLinks(): HalLinks =
        JsonHelper.fromString(httpClient.execute(buildGetRequest("${preferences.baseUrl}/suppliers/links")), HalLinks::class.java) ?: HalLinks()

    suspend fun checkHalLinks() {
        // Return early when the links are already loaded
        if (halLinks != null) {
            // Fast path: once a table is cached, no request is made and runWithContext is not
            // entered.
            return
        }

        runWithContext(this) {
            // The null check is repeated inside, so the table is not fetched again if it was
            // filled between the first check and this point.
            if (halLinks != null) {
                return@runWithContext
            }
            // Two requests build the table: the suppliers/links document first, then the API root
            // at baseUrl.
            val root = genRootHalLinks()
            val response = httpClient.execute(buildGetRequest(baseUrl))
            // requireNotNull throws IllegalArgumentException when the root body does not parse;
            // halLinks then stays null and the next call tries again.
            val body = requireNotNull(JsonHelper.fromString<HalLinksResponse>(response, HalLinksResponse::class.java));
            body._links?.also {
                // Every link but one comes from the root's _links through fromApiV1; the vault
                // token link is copied in from the suppliers/links document. A root without _links
                // throws with the whole body in the message, again leaving halLinks null.
                halLinks = HalLinks.fromApiV1(it).copy(braintreeVaultToken = HALLink(root.braintreeVaultTokenLink))
            } ?: run { throw RuntimeException("Failed to find _links in json response. $response")}
        }
    }

    suspend fun getBraintreeToken(): String? = runWithContext(this) {
        checkHalLinks()
        // Reads braintreeVaultTokenLink, the link checkHalLinks copies in from suppliers/links;
        // without it the call returns null with no request.
        val url = halLinks?.braintreeVaultTokenLink

        if (url == null) {
            return@runWithContext null
        }

        // Relative links are resolved against the API base URL
        val fullUrl = if (url.startsWith("http")) url else preferences.baseUrl + url

        // A relative /vault/token becomes <baseUrl>/vault/token before the request; the parsed
        // token text is returned, or null when the body does not parse.
        val token = JsonHelper.fromString<BraintreeToken>(
            httpClient.execute(buildGetRequest(fullUrl)),
            BraintreeToken::class.java
        )

        return@runWithContext token?.token
    }

    suspend fun postCheckLoginMethod(email: String?): LoginMethodResponse? = runWithContext(this) {
        checkHalLinks()

        // The email goes in a built form posted through buildBodyRequest to loginLink; the reply
        // is parsed as LoginMethodResponse.
        val loginBodyRequest = FormBody.Builder()
            .add("email", email.toString())
            .build()

        val json = httpClient.execute(buildBodyRequest(halLinks?.loginLink, loginBodyRequest))
        return@runWithContext JsonHelper.fromString(json, LoginMethodResponse::class.java)
    }

    /**
     * Returns the show categories from the server.
     */
    suspend fun getCategories(): CategoriesResponse? = runWithContext(this) {
        checkHalLinks()
        // Categories need only the link table, not a token.
        val json = httpClient.execute(buildGetRequest(halLinks?.categoriesLink))
        return@runWithContext JsonHelper.fromString(json, CategoriesResponse::class.java)
    }

    /**
     * Post a checkout request to the server.
     */
    @Throws(ExpiredHoldException::class)
    suspend fun postCheckout(
            hold: Hold?, show: Show?, fulfillment: Fulfillment?, creditCard: CreditCard?,
            nonce: String?, marketingOptIn: Boolean, redeemables: List<String>,
            giftAttributes: CheckoutGiftAttributesRequest?, pointsUsed: Int,
            premiumPrice: String?, deviceId: String?, installId: String?
    ): CheckoutResponse? = runWithContext(this) {
        // Builds one flat form from hold, show, fulfillment, payment, redeemables, gift, points
        // and device fields, then posts it to checkoutLink; no token check is made.
        checkHalLinks()

        // Missing hold or show ids go out as empty values; purchase-agreement consent is always
        // sent as true, marketing consent as passed in.
        val postCheckoutRequest = FormBody.Builder()
            .add("hold_id", hold?.id?.toString() ?: "")
            .add("show_id", show?.id?.toString() ?: "")
            .add("checkout[user_agrees_to_marketing_opt_in]", marketingOptIn.toString())
            .add("checkout[user_agrees_to_purchase_agreement]", "true")


        // Phone and names are sent for any fulfillment; a null field is left out rather than sent
        // empty.
        if (fulfillment != null) {
            fulfillment.phone?.let {
                postCheckoutRequest.add("phone", it)
            }
            fulfillment.firstName?.let {
                postCheckoutRequest.add("checkout[fulfillment_attributes][first_name]", it)
            }
            fulfillment.lastName?.let {
                postCheckoutRequest.add("checkout[fulfillment_attributes][last_name]", it)
            }
            // The hold's fulfillment method, not the fulfillment object, decides whether the
            // address fields are sent at all.
            val fulfillmentType = FulfillmentType.fromString(hold?.fulfillmentMethod)
            if (fulfillmentType.requiresAddress) {
                fulfillment.address?.countryName?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][country_name]", it)
                }
                fulfillment.address?.streetAddress?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][street_address]", it)
                }
                fulfillment.address?.extendedAddress?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][extended_address]", it)
                }
                fulfillment.address?.locality?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][locality]", it)
                }
                fulfillment.address?.region?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][region]", it)
                }
                fulfillment.address?.postalCode?.let {
                    postCheckoutRequest.add("checkout[fulfillment_attributes][postal_code]", it)
                }
            }
        }

        // A nonce wins over a saved card; with neither, the form carries no payment field.
        if (nonce != null) {
            postCheckoutRequest.add("checkout[payment_attributes][nonce]", nonce)
        } else if (creditCard != null) {
            postCheckoutRequest.add("checkout[payment_attributes][credit_card_id]", creditCard.id.toString())
        }

        // Indexed keys keep the order: [a, b] gives redeemables[0]=a and redeemables[1]=b.
        for ((idx, tag) in redeemables.withIndex()) {
            postCheckoutRequest.add("redeemables[$idx]", tag)
        }

        // Each gift field is optional on its own and sent only when set.
        if (giftAttributes != null) {
            giftAttributes.email?.let {
                postCheckoutRequest.add("checkout[gift_attributes][email]", it)
            }
            giftAttributes.message?.let {
                postCheckoutRequest.add("checkout[gift_attributes][message]", it)
            }
            giftAttributes.senderName?.let {
                postCheckoutRequest.add("checkout[gift_attributes][sender_name]", it)
            }

            // A send date that fails to format is logged and left out, and the checkout still goes
            // ahead without it.
            try {
                postCheckoutRequest.add("checkout[gift_attributes][send_on]",
                        DateUtil.instance.isoDateFormat().format(giftAttributes.sendOn.time))
            } catch (t: Throwable) {
                logError("Error parsing \"send_on\" date of $giftAttributes", t)
            }

        }

        // Points are always sent, 0 included.
        postCheckoutRequest.add("checkout[loyalty_rewards][points_spent]", pointsUsed.toString())

        if (premiumPrice != null) {
            postCheckoutRequest.add("checkout[selected_premium_plan]", premiumPrice)
        }

        // Device fields are always present, empty when unknown, with device_os fixed to android.
        postCheckoutRequest.add("device_id", deviceId ?: "")
        postCheckoutRequest.add("app_instance_id", installId ?: "")
        postCheckoutRequest.add("device_os", "android")

        // The built body goes through buildBodyRequest; the response passes CheckoutErrorHandler,
        // and the @Throws declares ExpiredHoldException for Java callers.
        val postCheckoutHttpResponse = httpClient.execute(buildBodyRequest(halLinks?.checkoutLink, postCheckoutRequest.build()), CheckoutErrorHandler)
        return@runWithContext JsonHelper.fromString(postCheckoutHttpResponse, CheckoutResponse::class.java)
    }

    /**
     * All saved cards at creditCardsLink; getCreditCardsForStripeAccount may pick a per-account
     * link instead.
     */
    suspend fun getCreditCards(): CreditCardsResponse? = runWithContext(this) {
        checkHalLinks()
        ensureUserValid()
        val creditCardsJson = httpClient.execute(buildGetRequest(halLinks?.creditCardsLink))
        return@runWithContext JsonHelper.fromString(creditCardsJson, CreditCardsResponse::class.java)
    }

    suspend fun postEasyCancelPerform(creditslistUrl: String?, credits: Map<Int, Int>): String? =
            runWithContext(this) {
                checkHalLinks()
                ensureUserValid()

                // Same claim_id and quantity pairs as postEasyCancelPreview, but posted to the
                // link the caller passes; the raw reply is returned.
                val easyCancelBodyRequest = FormBody.Builder()
                for ((key, value) in credits) {
                    easyCancelBodyRequest.add("cancellation_requests[][claim_id]", key.toString())
                    easyCancelBodyRequest.add("cancellation_requests[][quantity]", value.toString())
                }

                return@runWithContext httpClient.execute(buildFormRequest(creditslistUrl, easyCancelBodyRequest))
            }

    suspend fun deleteStar(starObject: Star?): String? {
        // A null star returns null with no request; like several methods below, this one is not
        // wrapped in runWithContext.
        if (starObject == null) return null
        checkHalLinks()
        ensureUserValid()
        val request = buildDeleteRequest("${halLinks?.starsLink}/${starObject.id}")
        return httpClient.execute(request)
    }

    suspend fun deleteStar(starId: Int): String? {
        checkHalLinks()
        ensureUserValid()
        // Deletes by id alone, at starsLink/<starId>.
        val request = buildDeleteRequest("${halLinks?.starsLink}/$starId")
        return httpClient.execute(request)
    }

    suspend fun getFollows(): FollowersResponse? {
        checkHalLinks()
        ensureUserValid()
        // The users the signed-in user follows, read from followsLink.
        val request = buildGetRequest(halLinks?.followsLink)
        return httpClient.execute(request).let {
            JsonHelper.fromString(it, FollowersResponse::class.java)
        }
    }

    suspend fun getPhotosForEvent(event: Event?): PhotosResponse? {
        checkHalLinks()
        // Uses the event's own photosLink; a null event gives a null path.
        val request = buildGetRequest(event?.photosLink)
        return httpClient.execute(request).let {
            JsonHelper.fromString(it, PhotosResponse::class.java)
        }
    }

    suspend fun getPurchasesForUser(userId: String): PurchasesResponse? {
        checkHalLinks()
        // userId is used as the request path itself, so it has to be a link, not a bare id.
        return httpClient.execute(buildGetRequest(userId)).let {
            JsonHelper.fromString(it, PurchasesResponse::class.java)
        }
    }

    suspend fun getStarsCreatedForEvent(event: Event): StarsResponse? {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.starsCreatedForLink)
        // One event under the events[] key.
        request.addQueryParameter("events[]", event.id.toString())
        return httpClient.execute(request).let {
            JsonHelper.fromString(it, StarsResponse::class.java)
        }
    }

    suspend fun getStarsCreatedForEvents(events: List<Event>): StarsResponse? {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.starsCreatedForLink)
        // distinct drops repeated events by Event equality, so events 4, 4, 9 send events[]=4 and
        // events[]=9.
        for (event in events.distinct()) {
            request.addQueryParameter("events[]", event.id.toString())
        }
        return httpClient.execute(request).let {
            JsonHelper.fromString(it, StarsResponse::class.java)
        }
    }

    suspend fun postDeepLinkTracker(url: String?): String? = runWithContext {
        // A null url returns null before the link check, so nothing is fetched.
        if (url == null) return@runWithContext null
        checkHalLinks()
        val body = FormBody.Builder()
                .add("url", url)
                .build()
        // The tracker path is selfLink followed directly by app_deeplink_tracker; the url travels
        // as a form field.
        val request = buildBodyRequest("${halLinks?.selfLink}app_deeplink_tracker", body)
        httpClient.execute(request)
    }

    // Posts every field of the notification's "custom" payload to the tracker endpoint.
    suspend fun postPushNotificationTracker(notification: JSONObject) {
        // custom holds a JSON object as a string; a missing or empty value becomes {}, and an
        // object with no keys ends the call before any request. A string that is not valid JSON
        // makes JSONObject throw.
        val customJson = JSONObject(notification.optString("custom").ifEmpty { "{}" }).also { if (it.length() <= 0) return }
        checkHalLinks()
        // Each key becomes push[custom][key] with its value as text, e.g. a custom object with a =
        // 1 sends push[custom][a]=1.
        val formData = FormBody.Builder().also {
            customJson.keys().forEach { key ->
                it.add("push[custom][$key]", customJson.optString(key))
            }
        }.build()
        // Posted to selfLink plus app_push_notification_tracker; the reply is not returned.
        httpClient.execute(buildBodyRequest("${halLinks?.selfLink}app_push_notification_tracker", formData))
    }

    suspend fun putCreditCard(creditCard: CreditCard): String? {
        checkHalLinks()
        ensureUserValid()
        // Optional card fields are sent only when set; default, month and year always are. The
        // form goes through buildFormRequest to creditCardsLink/<id>.
        return FormBody.Builder().also {
            creditCard.cardType?.let { v -> it.add("credit_card[card_type]", v) }
            it.add("credit_card[default]", creditCard.isDefaultCard.toString())
            creditCard.firstName?.let { v -> it.add("credit_card[first_name]", v) }
            creditCard.lastName?.let { v -> it.add("credit_card[last_name]", v) }
            creditCard.maskedNumber?.let { v -> it.add("credit_card[masked_number]", v) }
            creditCard.postalCode?.let { v -> it.add("credit_card[postal_code]", v) }
            it.add("credit_card[month]", creditCard.getMonth())
            it.add("credit_card[year]", creditCard.getYear())
            creditCard.verificationValue?.let { v -> it.add("credit_card[verification_value]", v) }
        }.run { httpClient.execute(buildFormRequest("${halLinks?.creditCardsLink}/${creditCard.id}", this)) }
    }

    // Facebook (older screens): the calls of the older GoldstarApiImpl (connectFacebook,
    // loginWithFacebook, signUpWithFacebook, logoutFacebook) on the request beans of this version
    suspend fun postFacebookConnect(token: String?): FacebookConnectResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Posts the oauth token to facebookConnectLink for the signed-in account; a null token is
        // sent as an empty value.
        JsonHelper.fromString(httpClient.execute(buildFormRequest(halLinks?.facebookConnectLink,
            FormBody.Builder().add("oauth_access_token", token ?: ""))), FacebookConnectResponse::class.java)
    }

    suspend fun postFacebookLogin(request: FacebookLoginRequest): LoginResponse? = runWithContext {
        checkHalLinks()
        // The login bean is posted as JSON to the shared token endpoint, as postLogin does.
        JsonHelper.fromString(httpClient.execute(buildPostRequest(halLinks?.xauthAccessTokenOauthLink,
            JsonHelper.toJson(request))), LoginResponse::class.java)
    }

    suspend fun postFacebookSignup(request: FacebookSignupRequest): Boolean = runWithContext {
        checkHalLinks()
        // Success means exactly status 201; any other code, 200 included, gives false.
        httpClient.executeWithResponse(buildPostRequest(halLinks?.signupLink, JsonHelper.toJson(request))).code == 201
    }

    suspend fun getFacebookLogout(): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // GET on a logout path under selfLink; the raw reply is returned.
        httpClient.execute(buildGetRequest("${halLinks?.selfLink}oauth/facebook/logout"))
    }

    // Membership (older screens): the user's membership links, as the older API called them

    suspend fun getRedVelvetMembership(user: User?): RedVelvetResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Reads the membership from the user's redVelvetMembershipLink, the link the two writes
        // below also use.
        JsonHelper.fromString(httpClient.execute(buildGetRequest(user?.redVelvetMembershipLink)), RedVelvetResponse::class.java)
    }

    suspend fun getRedVelvetPlans(user: User?): RedVelvetPlansResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Plans come from the user's own redVelvetPlansLink; a null user gives a null path.
        JsonHelper.fromString(httpClient.execute(buildGetRequest(user?.redVelvetPlansLink)), RedVelvetPlansResponse::class.java)
    }

    /** Joins the membership, paid with the saved card [creditCardId]. */
    suspend fun postRedVelvetMembership(user: User?, creditCardId: Int, plan: String, source: RedVelvetPlan.Source): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // The source enum's name is lowercased with Locale.US, as in postAppReviewPerformed.
        val form = FormBody.Builder()
                .add("red_velvet_membership[credit_card_id]", creditCardId.toString())
                .add("red_velvet_membership[plan]", plan)
                .add("red_velvet_membership[source]", source.name.lowercase(Locale.US))
        httpClient.execute(buildFormRequest(user?.redVelvetMembershipLink, form))
    }

    /** Changes the plan of a membership (or cancels it, with the plan "cancel"). */
    suspend fun putRedVelvetMembership(user: User?, creditCardId: Int, plan: String): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val form = FormBody.Builder()
                .add("red_velvet_membership[credit_card_id]", creditCardId.toString())
                .add("red_velvet_membership[plan]", plan)
        // Sent through buildPutRequest to the same membership link postRedVelvetMembership posts
        // to.
        httpClient.execute(buildPutRequest(user?.redVelvetMembershipLink, form))
    }

    // Comp queue (older screens)

    /**
     * The comps of a territory in a two-week window: [week] 1 runs from today to today + 13 days,
     * week 2 from + 14 to + 27, and so on.
     */
    suspend fun getUnlimitedComps(territoryId: Int, week: Int): com.garlenex.model.rest.response.UnlimitedCompsResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Each end is counted from now by its own Calendar: start adds (week - 1) * 14 days and
        // end adds week * 14 - 1, so week 3 spans today + 28 to today + 41.
        val startDate = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_YEAR, (week - 1) * 14) }
        val endDate = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_YEAR, week * 14 - 1) }
        val formatter = DateUtil.instance.isoDateFormat()
        val request = buildGetRequest(halLinks?.unlimitedCompsLink)
        // Both ends are sent as text from DateUtil's isoDateFormat, next to the territory id.
        request.addQueryParameters(listOf(
                Pair("territory_id", territoryId.toString()),
                Pair("date_start", formatter.format(startDate.time)),
                Pair("date_end", formatter.format(endDate.time))))
        JsonHelper.fromString(httpClient.execute(request), com.garlenex.model.rest.response.UnlimitedCompsResponse::class.java)
    }

    // Likes (older screens)

    /** A page of the user's likes, 20 a page; only of [starrableType] when it is given. */
    suspend fun searchStars(starrableType: String?, page: Int): StarsResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.starsLink)
        // page is sent as given, even 0, unlike getListings, which drops paging for page 0.
        request.addQueryParameters(listOf(Pair("page", page.toString()), Pair("per_page", "20")))
        starrableType?.let { request.addQueryParameter("starrable_types[]", it) }
        JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
    }

    // Feed (older screens): the older GoldstarApiImpl's sendRequest / sendDeleteRequest, a bare
    // POST or DELETE on a link the server handed out (an article's relike, block or unlike link)
    suspend fun sendRequest(url: String?): String? {
        checkHalLinks()
        ensureUserValid()
        // Adds the link and token checks that postCall itself skips, then sends the same bare
        // POST.
        return postCall(url)
    }

    suspend fun sendDeleteRequest(url: String?): String? {
        checkHalLinks()
        ensureUserValid()
        // Same checks in front of deleteCall's bare DELETE.
        return deleteCall(url)
    }
}
