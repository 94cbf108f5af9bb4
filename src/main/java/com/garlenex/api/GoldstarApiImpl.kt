/*
 * Wraps every call the app makes to its HAL JSON REST API and returns the responses parsed with
 * Gson into model beans. Most endpoints are not hard-coded: ensureLinksLoaded first fetches the
 * root document's HalLinks when ApiPreferences holds none, and each method then reads its target
 * URL from those links or from a link carried on a passed bean such as a User, Event or Purchase.
 * Every request goes through the same path: rewriteUrl adjusts the host, an ApiRequest is built
 * with the chosen body, applyHeaders stamps the shared headers, and the injected HttpClient sends
 * it. Shared state lives in ApiPreferences (links, auth token, environment, base URL, pending
 * referer) and is read fresh on each request.
 */
package com.garlenex.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.support.annotation.VisibleForTesting

import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.exception.ExpiredHoldException
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.BraintreeToken
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.RedVelvetPlan
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.model.rest.request.EmailLoginRequest
import com.garlenex.model.rest.request.EmailSignupRequest
import com.garlenex.model.rest.request.FacebookLoginRequest
import com.garlenex.model.rest.request.FacebookSignupRequest
import com.garlenex.model.rest.request.MagicLinkLoginRequest
import com.garlenex.model.rest.response.CategoriesResponse
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.model.rest.response.FollowersResponse
import com.garlenex.model.rest.response.GiftCertificateResponse
import com.garlenex.model.rest.response.HoldsResponse
import com.garlenex.model.rest.response.InventoriesResponse
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.model.rest.response.LoginResponse
import com.garlenex.model.rest.response.MagicLinkCreationWithHoldResponse
import com.garlenex.model.rest.response.MailingSubscriptionResponse
import com.garlenex.model.rest.response.NotificationRegistrationResponse
import com.garlenex.model.rest.response.PhotosResponse
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.model.rest.response.ReceiptResponse
import com.garlenex.model.rest.response.RedVelvetPlansResponse
import com.garlenex.model.rest.response.RedVelvetResponse
import com.garlenex.model.rest.response.ReviewsResponse
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.model.rest.response.SuggestedCategoriesResponse
import com.garlenex.model.rest.response.SuggestedVenuesResponse
import com.garlenex.model.rest.response.TerritoriesResponse
import com.garlenex.model.rest.response.TipsResponse
import com.garlenex.model.rest.response.UnlimitedCompsResponse
import com.garlenex.model.rest.response.UsersResponse
import com.garlenex.util.DateUtil
import com.garlenex.util.hasText
import com.google.gson.Gson

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The constructor is visible for tests so a fake HttpClient can be injected. The app path goes
 * through getOrCreate.
 */
open class GoldstarApiImpl @VisibleForTesting constructor(context: Context, httpClient: HttpClient) : GoldstarApi {

    companion object {
        /**
         * Content type for the raw file part of the profile photo upload.
         */
        private val octetStreamType = MediaType.parse("application/octet-stream")
        /**
         * Process-wide single instance, created lazily by getOrCreate.
         */
        private var instance: GoldstarApiImpl? = null

        /**
         * The first call builds the instance from the application context, so an Activity passed
         * in is not kept alive. Later calls return that same instance and ignore both arguments,
         * including a different client.
         */
        fun getOrCreate(context: Context, client: HttpClient) : GoldstarApiImpl{
            if (instance == null) {
                instance = GoldstarApiImpl(context.applicationContext, client)
            }

            return instance!!
        }
    }

    private val tag = javaClass.simpleName
    /**
     * Holds the cached HalLinks, credentials, environment and base URL that almost every method
     * below reads.
     */
    val preferences = ApiPreferences.getInstance(context)
    private val gson: Gson = JsonHelper.instance().gson()

    /**
     * Device identifier sent on every request as X-ANDROID-ID. It is open so a subclass can supply
     * a different value.
     */
    @SuppressLint("HardwareIds")
    protected open val xAndroidId = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * Built as "versionName.versionCode", so versionName "3.1" with versionCode 42 gives "3.1.42".
     * If the package lookup throws, the value is null, and the user-agent string interpolation
     * then prints the text "null".
     */
    private val appVersion = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        "${packageInfo.versionName}.${packageInfo.versionCode}"
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    private val httpClient = httpClient

    override fun onContextReady(context: Context) {}

        /**
         * Persists the links so later calls, and later app sessions, can skip the root fetch.
         */
        fun setLinks(links: HalLinks?) {
        preferences.saveLinks(links)
    }

    /**
     * Only fetches when nothing is stored. Once links are saved they are reused and never
     * refreshed here; only a direct fetchRootLinks or setLinks call replaces them.
     */
    private fun ensureLinksLoaded() {
        if (getLinks() == null) fetchRootLinks()
    }

    /**
     * Reads from preferences on every call, so each getLinks()?.xLink in a method sees whatever
     * was saved most recently.
     */
    fun getLinks() = preferences.loadLinks()

    /**
     * Builds the headers every request shares. The auth token and referrer id are read from
     * preferences on each call, so a token saved after login takes effect on the next request
     * without rebuilding this object.
     */
    private fun applyHeaders(ApiRequest: ApiRequest) : ApiRequest {
        ApiRequest.header("Accept", "application/hal+json")
                .header("Authorization", "Token token=${preferences.authToken()}")
                .header("user-agent", "Android/${Build.VERSION.SDK_INT} Goldstar/${appVersion}")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("X-ANDROID-ID", xAndroidId)
                .header("Signed-Global-Referrer-Id", preferences.signedGlobalReferrerId())
                .header("X-App-Revision", "20180307")
        return ApiRequest
    }

    /**
     * Adds a one-shot Referer header when one is pending in preferences.
     */
    private fun applyReferer(ApiRequest: ApiRequest) : ApiRequest {
        preferences.pendingReferer()?.let {
            ApiRequest.header("Referer", it)
            // The pending referer is cleared once applied, so only the next request that opts in
            // carries it; a second fetchEvent with the flag set sends no Referer.
            preferences.savePendingReferer(null)
        }
        return ApiRequest
    }

    // Local builds are pointed at the configured host; every other environment is forced to HTTPS.
    private fun rewriteUrl(url: String?): String? {
        return url?.let {
            if (preferences.environment() == GoldstarEnvironment.LOCAL) {
                if (it.contains("3000")) {
                    "http://.*:3000".toRegex().replace(it, preferences.baseUrl())
                } else {
                    it.replace("http://0.0.0.0", preferences.baseUrl())
                }
            } else {
                "http://".toRegex().replace(it, "https://")
            }
        }
    }

    /**
     * The request factories below all rewrite the URL first and apply the shared headers last.
     * They differ only in the body or method configured on the ApiRequest in between.
     */
    fun createRequest(url: String?) = applyHeaders(ApiRequest(rewriteUrl(url)))
    fun createJsonRequest(url: String?, json: String?) = applyHeaders(ApiRequest(rewriteUrl(url)).postJson(json))
    fun createFormRequest(url: String?, form: FormBody.Builder?) = applyHeaders(ApiRequest(rewriteUrl(url)).postForm(form))
    fun createBodyRequest(url: String?, body: RequestBody?) = applyHeaders(ApiRequest(rewriteUrl(url)).postBody(body))
    fun createDeleteRequest(url: String?) = applyHeaders(ApiRequest(rewriteUrl(url)).delete())
    fun createDeleteFormRequest(url: String?, form: FormBody.Builder?) = applyHeaders(ApiRequest(rewriteUrl(url)).deleteForm(form))

    /**
     * Sends through the JSON factory with a null body and discards the response text.
     */
    override fun sendRequest(url: String?) {
        httpClient.executeForString(createJsonRequest(url, null))
    }

    override fun sendDeleteRequest(url: String?) {
        httpClient.executeForString(createDeleteRequest(url))
    }

    // Root
    override fun fetchRootLinks() : HalLinks? {
        // The root document is requested at the configured base URL and is the one call that needs
        // no stored links.
        val rootResponse = httpClient.executeForString(createRequest(preferences.baseUrl()))

        // If parsing yields null, the stored links are saved again unchanged, so a bad root
        // response does not wipe a working cache.
        setLinks(gson.fromJson(rootResponse, HalLinks::class.java)
                ?: getLinks())

        // Returns what preferences now hold, not the freshly parsed object.
        return getLinks()
    }

    // Accounts
    override fun fetchUser(id: Int): User? {
        // ensureLinksLoaded must run before getLinks() is read. Otherwise, on a fresh install, the
        // link is null and the URL becomes the text "null/<id>".
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createDeleteRequest("${getLinks()?.followsLink}/$id")), User::class.java)
    }

    /**
     * The user id is sent as form field "id" to the follows collection, and the response is parsed
     * as the followed User.
     */
    override fun followUser(id: Int): User? {
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createFormRequest(getLinks()?.followsLink,
                        FormBody.Builder().add("id", id.toString()))),
                User::class.java)
    }

    // Stars
    override fun createStar(starrable: Starrable): Star? {
        // The starrable supplies both its id and its type string, so one endpoint serves any kind
        // of starred object.
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createFormRequest(
                getLinks()?.starsLink,
                FormBody.Builder()
                        .add("starrable_id", starrable.starId().toString())
                        .add("starrable_type", starrable.starType())
        )), Star::class.java)
    }

    /**
     * Page size is fixed at 20. The starrable_types[] filter is added only when a type is given,
     * so a null type lists stars of all kinds.
     */
    override fun searchStars(type: String?, page: Int): StarsResponse? {
        ensureLinksLoaded()
        val starsRequest = createRequest(getLinks()?.starsLink)
        starsRequest.addQuery("page", page.toString())
        starsRequest.addQuery("per_page", 20.toString())

        if (type != null) {
            starsRequest.addQuery("starrable_types[]", type)
        }

        return gson.fromJson(httpClient.executeForString(starsRequest), StarsResponse::class.java)
    }

    override fun deleteStar(id: Int) {
        ensureLinksLoaded()

        sendDeleteRequest("${getLinks()?.starsLink}/$id")
    }

    /**
     * Uses the user's own starsLink and skips ensureLinksLoaded, since no root link is read.
     */
    override fun fetchStarsForUser(user: User?) = gson.fromJson(
            httpClient.executeForString(createRequest(user?.starsLink)), StarsResponse::class.java)

    override fun fetchStarsForEvent(event: Event): StarsResponse? {
        ensureLinksLoaded()
        val starsRequest = createRequest(getLinks()?.starsCreatedForLink)

        starsRequest.addQuery("events[]", event.id.toString())

        return gson.fromJson(httpClient.executeForString(starsRequest), StarsResponse::class.java)
    }

    /**
     * One "events[]" entry is added per event, so three events give three repeated keys. An empty
     * list sends the request with no filter at all.
     */
    override fun fetchStarsForEvents(events: List<Event>): StarsResponse? {
        ensureLinksLoaded()
        val starsRequest = createRequest(getLinks()?.starsCreatedForLink)

        events.forEach { starsRequest.addQuery("events[]", it.id.toString()) }

        return gson.fromJson(httpClient.executeForString(starsRequest), StarsResponse::class.java)
    }

    override fun fetchStarsForVenue(venue: Venue): StarsResponse? {
        ensureLinksLoaded()
        val starsRequest = createRequest(getLinks()?.starsCreatedForLink)

        starsRequest.addQuery("venues[]", venue.id.toString())

        return gson.fromJson(httpClient.executeForString(starsRequest), StarsResponse::class.java)
    }

    override fun fetchStarsForStarrables(starrables: List<Starrable>): StarsResponse? {
        ensureLinksLoaded()
        val starsRequest = createRequest(getLinks()?.starsCreatedForLink)

        // Each starrable chooses its own query key. Items whose queryKey is null are skipped, so
        // mixed lists can produce both events[] and venues[] entries in one request.
        starrables.forEach {
            val key = it.queryKey

            if (key != null) {
                starsRequest.addQuery(key, it.starId().toString())
            }
        }

        return gson.fromJson(httpClient.executeForString(starsRequest), StarsResponse::class.java)
    }

    // Credit Cards
    override fun deleteCreditCard(id: Int) {
        ensureLinksLoaded()

        sendDeleteRequest("${getLinks()?.creditCardsLink}/$id")
    }

    // Holds
    override fun deleteHold(id: Int) {
        ensureLinksLoaded()

        sendDeleteRequest("${getLinks()?.holdsLink}/$id")
    }

    // Facebook
    override fun logoutFacebook() {
        ensureLinksLoaded()

        // The path is appended straight to selfLink, so that link must end with "/" for the URL to
        // be well formed.
        httpClient.executeForString(createRequest("${getLinks()?.selfLink}oauth/facebook/logout"))
    }

    override fun connectFacebook(token: String?) {
        ensureLinksLoaded()

        httpClient.executeForString(createFormRequest(getLinks()?.facebookConnectLink,
                FormBody.Builder().add("oauth_access_token", token)))
    }

    // Auth
    override fun loginWithEmail(email: String?, password: String?) : LoginResponse? {
        ensureLinksLoaded()

        // Client id and secret from preferences go along with the user's credentials. The three
        // login methods all post to the same xauth token link and parse the same LoginResponse.
        val loginRequest = EmailLoginRequest(
                email, password, preferences.clientId(), preferences.clientSecret())
        val json = httpClient.executeForString(
                createJsonRequest(getLinks()?.xauthAccessTokenOauthLink,
                        gson.toJson(loginRequest)))

        return gson.fromJson(json, LoginResponse::class.java)
    }

    override fun loginWithMagicLink(token: String?) : LoginResponse? {
        ensureLinksLoaded()

        val loginRequest = MagicLinkLoginRequest(token,
                preferences.clientId(), preferences.clientSecret())
        val json = httpClient.executeForString(
                createJsonRequest(getLinks()?.xauthAccessTokenOauthLink,
                        gson.toJson(loginRequest)))

        return gson.fromJson(json, LoginResponse::class.java)
    }

    override fun signUpWithFacebook(email: String?, firstName: String?, lastName: String?, oauthToken: String?) : Boolean {
        ensureLinksLoaded()

        val facebookSignupRequest = FacebookSignupRequest(
                email, firstName, lastName, oauthToken)
        // execute is used here instead of executeForString so the status code can be read.
        val response = httpClient.execute(
                createJsonRequest(getLinks()?.signupLink,
                        gson.toJson(facebookSignupRequest)))

        // Only 201 counts as success; any other status, including 200, returns false.
        return response.statusCode() == 201
    }

    override fun signUpWithEmail(email: String?, password: String?, name: String?) {
        ensureLinksLoaded()

        val emailSignupRequest = EmailSignupRequest(email, password, name)

        httpClient.executeForString(
                createJsonRequest(getLinks()?.signupLink,
                        gson.toJson(emailSignupRequest)))
    }

    override fun loginWithFacebook(facebookToken: String?, email: String?, name: String?) : LoginResponse? {
        ensureLinksLoaded()

        val loginRequest = FacebookLoginRequest(
                facebookToken, email, name, preferences.clientId(), preferences.clientSecret())
        val json = httpClient.executeForString(
                createJsonRequest(getLinks()?.xauthAccessTokenOauthLink,
                        gson.toJson(loginRequest)))
        return gson.fromJson(json, LoginResponse::class.java)
    }

    override fun requestMagicLink(email: String?) {
        ensureLinksLoaded()

        // A null email is sent as an empty field rather than omitting it.
        httpClient.executeForString(createFormRequest(getLinks()?.magicLinksLink,
                FormBody.Builder().add("email", email ?: "")))
    }

    override fun requestMagicLinkWithHold(email: String?, values: Map<Int, Int>,
                                          purchaseGroupSlug: String?): MagicLinkCreationWithHoldResponse? {
        ensureLinksLoaded()
        val form = FormBody.Builder().add("email", email ?: "")

        // Each entry becomes "offers[<offerId>]" = quantity, so {101 to 2} sends offers[101]=2.
        for ((offerId, quantity) in values) {
            form.add("offers[$offerId]", quantity.toString())
        }
        purchaseGroupSlug?.let { form.add("purchase_group_slug", it) }

        val json = httpClient.executeForString(createFormRequest(getLinks()?.magicLinksCheckoutsLink, form))
        val response = gson.fromJson(json, MagicLinkCreationWithHoldResponse::class.java)

        if (response != null) {
            response.holdLink = preferences.baseUrl() + "/holds/" + response.holdId
        }
        return response
    }

    override fun requestPasswordReset(email: String?) {
        ensureLinksLoaded()

        httpClient.executeForString(createFormRequest(getLinks()?.lostPasswordLink,
                FormBody.Builder()
                        .add("lost_password[email]", email)))
    }

    override fun fetchAccount() : User? {
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createRequest(getLinks()?.accountLink)), User::class.java)
    }

    // Gift Certificate
    override fun redeemGiftCertificate(code: String?, eventId: Int): GiftCertificateResponse? {
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createFormRequest(getLinks()?.giftCertificatesRedeemLink,
                        FormBody.Builder()
                                .add("code", code)
                                .add("event_id", eventId.toString()))),
                GiftCertificateResponse::class.java
        )
    }

    // Profile Photo
    override fun uploadProfilePhoto(file: File?) {
        ensureLinksLoaded()

        // A null file sends nothing. The uploaded filename is the last path segment, so
        // "/data/x/me.jpg" is sent as "me.jpg" in the "image" part.
        file?.let {
            val path = it.path.split(File.separator)
            httpClient.executeForString(createBodyRequest(getLinks()?.profilePhotoLink,
                    MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(Headers.of("Content-Disposition", """form-data; name="image"; filename="${path.last()}""""),
                                    RequestBody.create(octetStreamType, file))
                            .build()))
        }
    }

    // Notifications
    override fun registerNotifications(territoryId: Int, deviceToken: String?) {
        ensureLinksLoaded()

        // The platform field is always "android", so the server can tell these registrations apart
        // from other device types.
        httpClient.executeForString(createFormRequest(getLinks()?.notificationRegistrationsLink,
                FormBody.Builder()
                        .add("territory_id", territoryId.toString())
                        .add("platform", "android")
                        .add("device_token", deviceToken)))
    }

    @Throws(NoNotificationPreferencesException::class)
    override fun getNotificationRegistrations(id: String?): NotificationRegistrationResponse? {
        ensureLinksLoaded()

        // The trailing lambda maps the error response to an exception: a 404 becomes
        // NoNotificationPreferencesException, matching the @Throws declaration, and any other
        // status yields null from the lambda.
        val json = httpClient.executeForString(createRequest(
                "${getLinks()?.notificationRegistrationsLink}/$id")
        ) { resp, error ->
            when(resp.statusCode()) {
                404 -> NoNotificationPreferencesException(error)
                else -> null
            }
        }
        return gson.fromJson(json, NotificationRegistrationResponse::class.java)
    }

    override fun updateNotificationPreferences(id: String?,
                                               lifecycle: Boolean,
                                               promotional: Boolean) {
        ensureLinksLoaded()

        // Both preferences are always sent, as "true" or "false", so a caller must pass the
        // current value of the one it is not changing.
        httpClient.executeForString(createDeleteFormRequest(
                "${getLinks()?.notificationRegistrationsLink}/$id",
                FormBody.Builder()
                        .add("lifecycle_preference", lifecycle.toString())
                        .add("promotional_preference", promotional.toString())))
    }

    override fun deleteNotificationRegistration(id: String?) {
        ensureLinksLoaded()

        sendDeleteRequest("${getLinks()?.notificationRegistrationsLink}/$id")
    }

    // Credit Cards
    override fun fetchCreditCards() : CreditCardsResponse? {
        // Reads the card collection from the same link that addCreditCard posts to.
        ensureLinksLoaded()

        val json = httpClient.executeForString(createRequest(getLinks()?.creditCardsLink))
        return gson.fromJson(json, CreditCardsResponse::class.java)
    }

    override fun addCreditCard(nonce: String,
                               firstName: String,
                               lastName: String,
                               isDefaultCard: Boolean)
            : CreditCard? {
        ensureLinksLoaded()

        // The card is sent as a payment nonce plus the holder's name; the parsed response is the
        // stored CreditCard.
        return gson.fromJson(
                httpClient.executeForString(createFormRequest(getLinks()?.creditCardsLink,
                        FormBody.Builder()
                                .add("credit_card[nonce]", nonce)
                                .add("credit_card[first_name]", firstName)
                                .add("credit_card[last_name]", lastName)
                                .add("credit_card[default]", isDefaultCard.toString()))),
                CreditCard::class.java
        )
    }

    override fun updateCreditCard(card: CreditCard) {
        ensureLinksLoaded()
        // Nullable card fields are sent only when present, so a null leaves that field out instead
        // of sending it empty.
        val form = FormBody.Builder()

        card.cardType?.let { form.add("credit_card[card_type]", it) }

        // The default flag, month and year are always sent, whatever else is null.
        form.add("credit_card[default]", card.isDefaultCard.toString())

        card.firstName?.let { form.add("credit_card[first_name]", it) }

        card.lastName?.let { form.add("credit_card[last_name]", it) }

        card.maskedNumber?.let { form.add("credit_card[masked_number]", it) }

        card.postalCode?.let { form.add("credit_card[postal_code]", it) }

        form.add("credit_card[month]", card.month)
        form.add("credit_card[year]", card.year)

        card.verificationValue?.let { form.add("credit_card[verification_value]", it) }

        // The card's id is appended to the collection link to address this one card.
        httpClient.executeForString(createDeleteFormRequest("${getLinks()?.creditCardsLink}/${card.id}", form))
    }

    // Accounts
    override fun updateAccount(name: String?, postalCode1: String?, postalCode2: String?,
                               postalCode3: String?, website: String?, email: String?,
                               tagLine: String?, password: String?) {
        ensureLinksLoaded()
        // Only non-null arguments are sent, so passing null for a field leaves it out of the
        // request.
        val form = FormBody.Builder()

        name?.let { form.add("account[name]", it) }
        // Up to three postal codes share the repeated key account[postal_codes][]. Null ones are
        // skipped and the rest keep their order, so codes 1 and 3 arrive as a two-item list.
        postalCode1?.let { form.add("account[postal_codes][]", it) }
        postalCode2?.let { form.add("account[postal_codes][]", it) }
        postalCode3?.let { form.add("account[postal_codes][]", it) }
        website?.let { form.add("account[website]", it) }
        email?.let { form.add("account[email]", it) }
        tagLine?.let { form.add("account[tagline]", it) }
        password?.let { form.add("account[password]", it) }

        httpClient.executeForString(createDeleteFormRequest(getLinks()?.accountLink, form))
    }

    override fun completeOnboarding() {
        ensureLinksLoaded()

        // Sends only the onboarded flag, always "true"; nothing here sets it back.
        httpClient.executeForString(createDeleteFormRequest(getLinks()?.accountLink,
                FormBody.Builder()
                        .add("account[onboarded]", true.toString())))
    }

    override fun fetchUserByLink(link: String?) : User? {
        return gson.fromJson(httpClient.executeForString(createRequest(link)), User::class.java)
    }

    /**
     * The Red Velvet calls below take their URLs from the User bean and skip ensureLinksLoaded.
     */
    override fun fetchRedVelvetMembership(user: User?): RedVelvetResponse? = gson.fromJson(
            httpClient.executeForString(createRequest(user?.redVelvetMembershipLink)),
            RedVelvetResponse::class.java
    )

    override fun fetchRedVelvetPlans(user: User?): RedVelvetPlansResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(user?.redVelvetPlansLink)), RedVelvetPlansResponse::class.java)
    }

    /**
     * The source enum is sent lowercased by name, the same way postCheckout sends CHECKOUT.
     */
    override fun joinRedVelvet(user: User?, creditCardId: Int, selection: String, source: RedVelvetPlan.Source) {
        httpClient.executeForString(createFormRequest(user?.redVelvetMembershipLink,
                FormBody.Builder()
                        .add("red_velvet_membership[credit_card_id]", creditCardId.toString())
                        .add("red_velvet_membership[plan]", selection)
                        .add("red_velvet_membership[source]", source.name.toLowerCase())))
    }

    override fun updateRedVelvetPlan(user: User?, creditCardId: Int, selection: String) {
        httpClient.executeForString(createDeleteFormRequest(user?.redVelvetMembershipLink,
                FormBody.Builder()
                        .add("red_velvet_membership[credit_card_id]", creditCardId.toString())
                        .add("red_velvet_membership[plan]", selection)))
    }

    // Holds
    override fun createHold(values: Map<Int,Int>, purchaseGroupSlug: String?, isLong: Boolean) : Hold? {
        ensureLinksLoaded()
        // hold_type=long is added only when isLong is set; otherwise the field is left out.
        val holdRequest = FormBody.Builder()

        if (isLong) {
            holdRequest.add("hold_type", "long")
        }
        // Same "offers[<offerId>]" = quantity encoding as requestMagicLinkWithHold; an empty map
        // sends no offers.
        for ((offerId, quantity) in values) {
            holdRequest.add("offers[$offerId]", quantity.toString())
        }
        purchaseGroupSlug?.let { holdRequest.add("purchase_group_slug", it) }

        return gson.fromJson(httpClient.executeForString(createFormRequest(getLinks()?.holdsLink, holdRequest)), Hold::class.java)
    }

    @Throws(ExpiredHoldException::class)
    override fun postCheckout(hold: Hold?, show: Show?, fulfillment: Fulfillment?, card: CreditCard?,
                              nonce: String?, redVelvetPlan: String?, marketingOptIn: Boolean): CheckoutResponse? {
        ensureLinksLoaded()
        val form = FormBody.Builder()

        form.add("hold_id", hold?.id?.toString())
        form.add("show_id", show?.id?.toString())
        form.add("checkout[user_agrees_to_marketing_opt_in]", marketingOptIn.toString())
        // The purchase agreement is always sent as accepted; marketing consent follows the
        // caller's flag.
        form.add("checkout[user_agrees_to_purchase_agreement]", true.toString())

        // With no fulfillment object, no phone, name or address fields are sent.
        if (fulfillment != null) {
            fulfillment.phone?.let { form.add("phone", it) }
            fulfillment.firstName?.let { form.add("checkout[fulfillment_attributes][first_name]", it) }
            fulfillment.lastName?.let { form.add("checkout[fulfillment_attributes][last_name]", it) }

            // Address fields are only sent for fulfillment types that need one
            if (FulfillmentType.fromMethod(hold?.fulfillmentMethod).requiresAddress()) {
                fulfillment.address?.countryName?.let { form.add("checkout[fulfillment_attributes][country_name]", it) }
                fulfillment.address?.streetAddress?.let { form.add("checkout[fulfillment_attributes][street_address]", it) }
                fulfillment.address?.extendedAddress?.let { form.add("checkout[fulfillment_attributes][extended_address]", it) }
                fulfillment.address?.locality?.let { form.add("checkout[fulfillment_attributes][locality]", it) }
                fulfillment.address?.region?.let { form.add("checkout[fulfillment_attributes][region]", it) }
                fulfillment.address?.postalCode?.let { form.add("checkout[fulfillment_attributes][postal_code]", it) }
            }
        }

        // A new payment nonce takes precedence over a saved card. If both are null, no payment
        // fields are sent at all.
        if (nonce != null) {
            form.add("checkout[payment_attributes][nonce]", nonce)
        } else if (card != null) {
            form.add("checkout[payment_attributes][default_payment_method]", card.isDefaultCard.toString())
            // A saved card is charged by id and is never saved again here.
            form.add("checkout[payment_attributes][save_credit_card]", false.toString())
            form.add("checkout[payment_attributes][credit_card_id]", card.id.toString())
        }

        // The signup flag is always sent, as "true" or "false", while the plan and the "checkout"
        // source are sent only when a plan was chosen.
        val isSigningUp = redVelvetPlan != null
        redVelvetPlan?.let { form.add("checkout[red_velvet_attributes][plan]", it) }
        form.add("checkout[red_velvet_attributes][signup]", isSigningUp.toString())
        if (isSigningUp) {
            form.add("checkout[red_velvet_attributes][source]", RedVelvetPlan.Source.CHECKOUT.name.toLowerCase())
        }

        // A 409 response is turned into ExpiredHoldException, matching the @Throws declaration;
        // other errors get null from the lambda.
        val json = httpClient.executeForString(createBodyRequest(getLinks()?.checkoutLink, form.build())) { response, error ->
            if (response.statusCode() == 409) ExpiredHoldException(error) else null
        }
        return gson.fromJson(json, CheckoutResponse::class.java)
    }

    override fun fetchHolds(): HoldsResponse? {
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.holdsLink)), HoldsResponse::class.java)
    }

    override fun fetchHold(url: String?) : Hold? {
        ensureLinksLoaded()

        // Returns null when the parsed hold's selfLink does not equal the requested URL, so a
        // response for a different resource is not taken as this hold.
        return gson.fromJson(httpClient.executeForString(createRequest(url)), Hold::class.java)
                .takeIf { it.selfLink == url }
    }

    override fun updateReview(rating: Float, review: String?, url: String?) {
        // The rating is truncated, not rounded: 4.7 is sent as 4.
        val form = FormBody.Builder().add("attendance[rating]", rating.toInt().toString())
        form.add("attendance[review]", review)

        // The request goes through the form factory, and "_method" carries put as an override
        // field.
        form.add("_method", "put")

        httpClient.executeForString(createFormRequest(url, form))
    }

    override fun updatePurchaseName(first: String, last: String, purchaseId: Int) {
        ensureLinksLoaded()

        // Same override scheme as updateReview, here with "patch".
        val form: FormBody.Builder = FormBody.Builder().add("_method", "patch")

        form.add("purchase[first_name]", first)
        form.add("purchase[last_name]", last)

        // The path is appended to selfLink, which therefore needs a trailing "/".
        httpClient.executeForString(createFormRequest("${getLinks()?.selfLink}my_tickets/$purchaseId", form))
    }

    override fun previewEasyCancel(purchase: Purchase?, values: Map<Int, Int>): EasyCancelPreviewResponse? {
        val form = FormBody.Builder()
        // Each entry adds a claim_id then a quantity under array keys, so {7 to 1, 9 to 2} yields
        // claim 7 qty 1, then claim 9 qty 2. The pairing relies on this order.
        for ((claimId, quantity) in values) {
            form.add("cancellation_requests[][claim_id]", claimId.toString())
            form.add("cancellation_requests[][quantity]", quantity.toString())
        }

        // The preview link comes from the Purchase bean; a null purchase makes the URL null.
        val json = httpClient.executeForString(createFormRequest(purchase?.previewPurchaseCancellationLink, form))

        return gson.fromJson(json, EasyCancelPreviewResponse::class.java)
    }

    override fun cancelPurchaseItems(url: String?,
                                     values: Map<Int, Int>) {
        val form = FormBody.Builder()
        // Same paired encoding as previewEasyCancel, posted to the caller's URL.
        for ((claimId, quantity) in values) {
            form.add("cancellation_requests[][claim_id]", claimId.toString())
            form.add("cancellation_requests[][quantity]", quantity.toString())
        }

        httpClient.executeForString(createFormRequest(url, form))
    }

    override fun submitAppReview(result: AppReviewRequest.Result?) {
        ensureLinksLoaded()

        // The enum name is lowercased for the JSON body; a null result sends an empty string.
        val request = AppReviewRequest(result?.name?.toLowerCase() ?: "")

        httpClient.executeForString(createJsonRequest(getLinks()?.appReviewRequestsLink,
                gson.toJson(request)))
    }

    // Mailing lists
    override fun fetchMailingSubscriptions(user: User?) = gson.fromJson(
            httpClient.executeForString(createRequest(user?.mailingListSubscriptionsLink)), MailingSubscriptionResponse::class.java)

    override fun updateMailingSubscriptions(user: User?, subscriptions: List<MailingList>) {
        val form = FormBody.Builder()
        subscriptions.forEach {
            form.add("mailing_lists[][id]", it.id.toString())
            // Subscription state is sent as 1 or 0, not as true or false.
            form.add("mailing_lists[][is_subscribed]", if (it.isSubscribed) 1.toString() else 0.toString())
        }

        httpClient.executeForString(createDeleteFormRequest(user?.mailingListSubscriptionsLink, form))
    }

    // Recommendations
    override fun fetchNewFollowers(): UsersResponse? {
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createRequest(getLinks()?.newFollowLink)), UsersResponse::class.java)
    }

    override fun fetchBraintreeToken(): BraintreeToken? {
        ensureLinksLoaded()

        // With no vault link, nothing is requested and the result is null.
        return getLinks()?.vaultTokenLink?.let {
            // A link without "http" is treated as relative and prefixed with the base URL, so
            // "/vault/token" becomes baseUrl + "/vault/token".
            httpClient.executeForString(createRequest(if (!it.contains("http")) (preferences.baseUrl() + it) else it))
        }?.let {
            gson.fromJson(it, BraintreeToken::class.java)
        }
    }

    override fun fetchFollowers(): FollowersResponse? {
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.followersLink)), FollowersResponse::class.java)
    }

    /**
     * Follows a pagination URL given by an earlier FollowersResponse and needs no root links.
     */
    override fun fetchFollowersPage(url: String?) = gson.fromJson(httpClient.executeForString(createRequest(url)), FollowersResponse::class.java)

    override fun fetchFeed(): FeedResponse? {
        ensureLinksLoaded()

        // In LOCAL the feed is read from baseUrl + "/feed" instead of the link in the root
        // document.
        return gson.fromJson(
                if (preferences.environment() == GoldstarEnvironment.LOCAL) httpClient.executeForString(createRequest(preferences.baseUrl() + "/feed"))
                else httpClient.executeForString(createRequest(getLinks()?.feedLink)),
                FeedResponse::class.java)
    }


    override fun fetchFeedPage(page: String?): FeedResponse? {
        // The page value is a path appended to the base URL, so it must start with "/".
        return gson.fromJson(httpClient.executeForString(createRequest(preferences.baseUrl() + page)), FeedResponse::class.java)
    }
    // Territories
    override fun fetchCurrentTerritory(lat: Double, lon: Double): Territory? {
        ensureLinksLoaded()

        val request = createRequest(getLinks()?.currentTerritoryLink)

        // Coordinates are sent only when both are non-zero, so (0.0, 0.0) asks the server to
        // choose the territory without a location. A point where either value is exactly zero is
        // also left out.
        if (lat != 0.0 && lon != 0.0) {
            request.addQueryMap(
                    mapOf(
                            "lat" to lat.toString(),
                            "lon" to lon.toString()
                    )
            )
        }

        return gson.fromJson(httpClient.executeForString(request), Territory::class.java)
    }

    override fun fetchUnlimitedComps(territoryId: Int, week: Int): UnlimitedCompsResponse? {
        ensureLinksLoaded()

        val request = createRequest(getLinks()?.unlimitedCompsLink)
        // Both dates below come from the device's current time in the default time zone.
        request.addQuery("territory_id", territoryId.toString())

        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()

        // Each week index covers a 14-day window starting from today
        startDate.add(Calendar.DAY_OF_YEAR, (week - 1) * 14)
        // Week 1 covers today+0 to today+13 and week 2 covers today+14 to today+27. Week 0 would
        // give today−14 to today−1.
        endDate.add(Calendar.DAY_OF_YEAR, week * 14 - 1)

        // DateUtil sets the format, so start and end use the same pattern.
        val formatter: SimpleDateFormat = DateUtil.apiDateFormatter()

        request.addQuery("date_start", formatter.format(startDate.time))
        request.addQuery("date_end", formatter.format(endDate.time))

        return gson.fromJson(
                httpClient.executeForString(request),
                UnlimitedCompsResponse::class.java
        )
    }

    override fun fetchTerritories(): TerritoriesResponse? {
        ensureLinksLoaded()

        return gson.fromJson(
                httpClient.executeForString(createRequest(getLinks()?.territoriesLink)),
                TerritoriesResponse::class.java
        )
    }

    // Purchases
    override fun fetchPastPurchases(page: String?): PurchasesResponse? {
        ensureLinksLoaded()

        // The page string is appended raw, so it must already be a query such as "?page=2"; null
        // gives the first page.
        val pageQuery = page ?: ""

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.pastPurchasesLink + pageQuery)), PurchasesResponse::class.java)
    }

    override fun fetchUpcomingPurchases(page: String?): PurchasesResponse? {
        ensureLinksLoaded()

        val pageQuery = page ?: ""

        return gson.fromJson(
                httpClient.executeForString(createRequest(getLinks()?.upcomingPurchasesLink + pageQuery)),
                PurchasesResponse::class.java)
    }

    override fun fetchPastPurchasesForUser(user: User?): PurchasesResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(user?.pastPurchasesLink)), PurchasesResponse::class.java)
    }

    override fun fetchAttendance(url: String?): Attendance? =
            gson.fromJson(httpClient.executeForString(createRequest(url)), Attendance::class.java)

    // Search
    override fun searchListings(
            listingsUrl: String?,
            territoryId: Int,
            categoryId: Int,
            query: String?,
            fromDate: String?,
            toDate: String?,
            northeast: Pair<Double, Double>?,
            southwest: Pair<Double, Double>?,
            facets: ArrayList<Pair<String, String>>,
            page: Int,
            perPage: Int
    ): ListingsResponse? {
        ensureLinksLoaded()

        // A given listingsUrl, such as a next-page link, replaces the root search link, but the
        // filters below are still added to it.
        val request = createRequest(listingsUrl ?: getLinks()?.searchLink).get()

        val bounds: MutableList<Pair<String, String>> = mutableListOf()

        // Each filter is added only when set: territory 0, category ≤ 0, a missing date of the
        // pair, or a missing corner of the box leaves that filter out.
        if (territoryId != 0) {
            bounds.add("territory_id" to territoryId.toString())
        }

        // The !! holds because hasText has accepted query here.
        if (query.hasText()) {
            bounds.add("q" to query!!)
        }

        if (categoryId > 0) {
            bounds.add("category_id" to categoryId.toString())
        }

        if (fromDate != null && toDate != null) {
            bounds.add("from_date" to fromDate)
            bounds.add("to_date" to toDate)
        }

        // The box needs both corners; each Pair holds latitude first and longitude second.
        if (northeast != null && southwest != null) {
            bounds.add("ne_point[latitude]" to northeast.first.toString())
            bounds.add("ne_point[longitude]" to northeast.second.toString())
            bounds.add("sw_point[latitude]" to southwest.first.toString())
            bounds.add("sw_point[longitude]" to southwest.second.toString())
        }

        // Facets go after the built-in filters, in list order, and may repeat keys.
        bounds.addAll(facets)

        // Paging fields are sent only for page > 0, so page 0 leaves page size to the server.
        if (page > 0) {
            bounds.add("page" to page.toString())
            // An explicit perPage wins. Otherwise a map box asks for 250, else 20, so page=2 with
            // a box and perPage=0 sends per_page=250.
            val limit = when {
                perPage != 0 -> perPage
                northeast != null && southwest != null -> 250
                else -> 20
            }
            bounds.add("per_page" to limit.toString())
        }

        request.addQueryPairs(bounds)

        return gson.fromJson(
                httpClient.executeForString(request),
                ListingsResponse::class.java
        )
    }

    // Inventories
    override fun fetchShow(showLink: String?): Show? =
            gson.fromJson(httpClient.executeForString(createRequest(showLink)), Show::class.java)

    override fun fetchInventories(inventoriesUrl: String?): InventoriesResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(inventoriesUrl)), InventoriesResponse::class.java)
    }

    override fun fetchPhotos(event: Event?): PhotosResponse? {
        return gson.fromJson(
                httpClient.executeForString(createRequest(event?.photosLink)),
                PhotosResponse::class.java
        )
    }

    // Purchase variants
    override fun fetchPurchaseGroups(purchaseGroupsUrl: String?): PurchaseGroupsResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(purchaseGroupsUrl)), PurchaseGroupsResponse::class.java)
    }

    // Purchases
    override fun fetchPurchase(purchaseUrl: String?) =
            gson.fromJson(httpClient.executeForString(createRequest(purchaseUrl)), Purchase::class.java)

    /**
     * The session is taken from the first Set-Cookie header that contains "session_id", split on
     * ";" and its first segment kept. It is an empty string when no such cookie is present.
     */
    override fun fetchPurchaseWithSession(purchaseUrl: String?): Pair<Purchase, String> {
        // execute is used so the Set-Cookie headers stay available beside the body.
        val response = httpClient.execute(createRequest(purchaseUrl))
        val purchase = gson.fromJson(response.body(), Purchase::class.java)
        // For "session_id=abc; Path=/" the kept value is "session_id=abc".
        val session = response.headers("Set-Cookie")?.firstOrNull { it.contains("session_id") }?.split(";")?.firstOrNull() ?: ""

        return Pair(purchase, session)
    }

    override fun fetchReviews(reviewsUrl: String?) : ReviewsResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(reviewsUrl)), ReviewsResponse::class.java)
    }

    override fun fetchReceipt(receiptUrl: String?) =
            gson.fromJson(httpClient.executeForString(createRequest(receiptUrl)), ReceiptResponse::class.java)

    override fun fetchVenue(venueUrl: String?): Venue? {
        return gson.fromJson(httpClient.executeForString(createRequest(venueUrl)), Venue::class.java)
    }

    /**
     * Posts an empty JSON body, unlike sendRequest, which passes null.
     */
    override fun postUserLink(url: String?) = gson.fromJson(httpClient.executeForString(createJsonRequest(url, "")), User::class.java)

    override fun fetchTips(url: String?): TipsResponse? {
        return gson.fromJson(httpClient.executeForString(createRequest(url)), TipsResponse::class.java)
    }

    override fun fetchCategories(): CategoriesResponse? {
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.categoriesLink)), CategoriesResponse::class.java)
    }

    override fun fetchSuggestedCategories(): SuggestedCategoriesResponse? {
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.suggestedCategoriesLink)), SuggestedCategoriesResponse::class.java)
    }

    override fun fetchSuggestedVenues(): SuggestedVenuesResponse? {
        ensureLinksLoaded()

        return gson.fromJson(httpClient.executeForString(createRequest(getLinks()?.suggestedVenuesLink)), SuggestedVenuesResponse::class.java)
    }

    override fun fetchEvent(url: String?, shouldApplyReferer: Boolean): Event? {
        val request = createRequest(url)

        // The referer is applied only when the caller asks, and applying it clears it from
        // preferences.
        if (shouldApplyReferer) applyReferer(request)

        return gson.fromJson(httpClient.executeForString(request), Event::class.java)
    }

}
