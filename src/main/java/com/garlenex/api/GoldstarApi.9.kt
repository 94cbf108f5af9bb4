package com.garlenex.api

import android.annotation.SuppressLint
import android.content.Context
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.exception.ExpiredHoldException
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.BraintreeToken
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.model.rest.response.CategoriesResponse
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.model.rest.response.CreditCardsResponse
import com.garlenex.model.rest.response.LoginMethodResponse
import com.garlenex.util.DateUtil
import com.garlenex.util.runWithContext
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class GoldstarApi protected constructor(context: Context, httpClient: HttpClient, prefs: ApiPreferences) {
    val preferences: ApiPreferences
    var halLinks: HalLinks? = null
    val httpClient: HttpClient
    private val mediaType: MediaType?
    @SuppressLint("HardwareIds") private val deviceId: String
    private var privateApolloClient: ApolloClient
    val apolloClient: ApolloClient
    private val baseUrl: String?
    suspend fun checkHalLinks() {
        // Return early when the links are already loaded
        if (halLinks != null) {
            return
        }

        runWithContext(this) {
            // Checked again inside the block, so links set between the first check and the block
            // are not fetched a second time.
            if (halLinks != null) {
                return@runWithContext
            }
            val root = genRootHalLinks()
            val response = httpClient.execute(buildGetRequest(baseUrl))
            // A body that fails to parse throws IllegalArgumentException here, while a parsed body
            // without _links throws RuntimeException below.
            val body = requireNotNull(JsonHelper.fromString<HalLinksResponse>(response, HalLinksResponse::class.java));
            body._links?.also {
                // The vault token link is taken from genRootHalLinks(), not from the API v1
                // response, so it overrides whatever HalLinks.fromApiV1 produced.
                halLinks = HalLinks.fromApiV1(it).copy(braintreeVaultTokenLink = root.braintreeVaultTokenLink)
            } ?: run { throw RuntimeException("Failed to find _links in json response. $response")}
        }
    }

    suspend fun getBraintreeToken(): String? = runWithContext(this) {
        checkHalLinks()
        val url = halLinks?.braintreeVaultTokenLink

        // Without a vault token link no request is made and null is returned.
        if (url == null) {
            return@runWithContext null
        }

        // Relative links are resolved against the API base URL
        val fullUrl = if (url.startsWith("http")) url else preferences.baseUrl + url

        val token = JsonHelper.fromString<BraintreeToken>(
            httpClient.execute(buildGetRequest(fullUrl)),
            BraintreeToken::class.java
        )

        return@runWithContext token?.token
    }

    suspend fun postCheckLoginMethod(email: String?): LoginMethodResponse? = runWithContext(this) {
        checkHalLinks()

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
        checkHalLinks()

        val postCheckoutRequest = FormBody.Builder()
            .add("hold_id", hold?.id?.toString() ?: "")
            .add("show_id", show?.id?.toString() ?: "")
            .add("checkout[user_agrees_to_marketing_opt_in]", marketingOptIn.toString())
            .add("checkout[user_agrees_to_purchase_agreement]", "true")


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
            val fulfillmentType = FulfillmentType.forMethod(hold?.fulfillmentMethod)
            // Address fields are sent only for fulfillment types that need one. Name and phone are
            // sent for every type.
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

        // A nonce takes precedence over a saved card. When both are null, no payment field is
        // sent.
        if (nonce != null) {
            postCheckoutRequest.add("checkout[payment_attributes][nonce]", nonce)
        } else if (creditCard != null) {
            postCheckoutRequest.add("checkout[payment_attributes][credit_card_id]", creditCard.id.toString())
        }

        // Indices start at 0, e.g. ["a", "b"] gives redeemables[0]=a and redeemables[1]=b.
        for ((idx, tag) in redeemables.withIndex()) {
            postCheckoutRequest.add("redeemables[$idx]", tag)
        }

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

            // A send_on date that cannot be formatted leaves the field out. The checkout still
            // goes ahead.
            try {
                postCheckoutRequest.add("checkout[gift_attributes][send_on]",
                        DateUtil.isoDateFormat().format(giftAttributes.sendOn.time))
            } catch (t: Throwable) {
                logError("Error parsing \"send_on\" date of $giftAttributes", t)
            }

        }

        // Always sent, even when no points are used, in which case the value is 0.
        postCheckoutRequest.add("checkout[loyalty_rewards][points_spent]", pointsUsed.toString())

        if (premiumPrice != null) {
            postCheckoutRequest.add("checkout[selected_premium_plan]", premiumPrice)
        }

        // This is the deviceId parameter, which shadows the class field, so the field is never
        // sent here. Null is sent as an empty string.
        postCheckoutRequest.add("device_id", deviceId ?: "")
        postCheckoutRequest.add("app_instance_id", installId ?: "")
        postCheckoutRequest.add("device_os", "android")

        val postCheckoutHttpResponse = httpClient.execute(buildBodyRequest(halLinks?.checkoutLink, postCheckoutRequest.build()), PostCheckoutJson.instance)
        return@runWithContext JsonHelper.fromString(postCheckoutHttpResponse, CheckoutResponse::class.java)
    }

    suspend fun postDeepLinkTracker(path: String?): String? = runWithContext(this,  PostDeepLinkTracker(path, this))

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

                val easyCancelBodyRequest = FormBody.Builder()
                // Each map entry adds an adjacent claim_id/quantity pair, e.g. {12: 2} gives
                // claim_id=12 and quantity=2. An empty map posts an empty form.
                for ((key, value) in credits) {
                    easyCancelBodyRequest.add("cancellation_requests[][claim_id]", key.toString())
                    easyCancelBodyRequest.add("cancellation_requests[][quantity]", value.toString())
                }

                return@runWithContext httpClient.execute(buildFormRequest(creditslistUrl, easyCancelBodyRequest))
            }

    private fun logError(message: String, e: Throwable) {}

    companion object {
        fun createHttpCache(context: Context): Cache {
            val cacheDir = File(context.getCacheDir().getAbsolutePath(), "HttpCache")
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            return Cache(cacheDir, 10 * 1024 * 1024)
        }

        fun createHttpClient(cache: Cache?): OkHttpClient {
            // Both branches set the same 15-second timeouts and logging. A null cache only means
            // no disk cache is attached.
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

        protected lateinit var instance: GoldstarApi
        fun getOrCreate(context: Context, httpClient: HttpClient, prefs: ApiPreferences): GoldstarApi {
            // Only the first call's httpClient and prefs are used. Later calls return the existing
            // instance and ignore their arguments.
            if (!::instance.isInitialized) {
                // The application context is stored instead of the caller's context, which may be
                // shorter-lived.
                instance = GoldstarApi(context.applicationContext, httpClient , prefs)
            }

            return instance
        }
    }
}
