/*
 * Wraps the store's catalog, cart and checkout endpoints over a shared HttpClient. Every request
 * goes through applyHeaders, which adds JSON headers, the client id, the access token and, once
 * one is captured, the shopper session cookie. Most responses pass through captureSessionCookie,
 * which replaces the stored token, so calls on one instance share a single shopper session and
 * should run in order: createCart, then updateBillingInfo on that cart, then performCheckout. Base
 * URLs are fixed at construction and point at a local server when one is given.
 */
package com.garlenex.api.bigcommerce

import com.garlenex.api.ApiRequest
import com.garlenex.api.ApiResponse
import com.garlenex.api.HttpClient
import com.garlenex.model.helper.JsonHelper
import com.garlenex.util.runWithContext
import com.google.gson.reflect.TypeToken

class BigCommerceApi(
    private val client: HttpClient,
    private val accessToken: String,
    private val clientId: String,
    private val storeHash: String,
    /** In the LOCAL environment, the local server that stands in for the shop's hosts. */
    localServer: String? = null
) {
    private val storeUrl: String = localServer?.let { "$it/bigcommerce/stores/$storeHash" } ?: "https://api.bigcommerce.com/stores/$storeHash"
    private val storefrontUrl = localServer?.let { "$it/bigcommerce/storefront" } ?: "https://gifts.shop.example/api/storefront"
    private val paymentsUrl = localServer?.let { "$it/bigcommerce/payments/stores/$storeHash/payments" } ?: "https://payments.bigcommerce.com/stores/$storeHash/payments"
    /**
     * Shopper session token shared by all calls on this instance. Only captureSessionCookie sets
     * or clears it, and applyHeaders sends it as a cookie.
     */
    private var sessionToken: String? = null

    /**
     * Applies necessary headers (access token, client id etc.) to request
     */
    private fun applyHeaders(request: ApiRequest, v2: Boolean = false): ApiRequest {
        // The cookie is sent only after an earlier captured response carried a session token.
        sessionToken?.let {
            request.addHeader("Cookie", "SHOP_SESSION_TOKEN=$it")
        }

        // Only the payments call passes v2 = true and gets the vendor media type in Accept; every
        // other call asks for plain JSON.
        if (v2) {
            request.addHeader("Accept", "application/vnd.bc.v1+json")
        } else {
            request.addHeader("Accept", "application/json")
        }

        return request
            .addHeader("Content-Type", "application/json")
            .addHeader("X-Auth-Client", clientId)
            .addHeader("X-Auth-Token", accessToken)
    }

    /**
     * Captures the shop session token from the response's Set-Cookie header
     */
    private fun captureSessionCookie(response: ApiResponse): ApiResponse {
        // Every captured response overwrites the token, so a response with no matching Set-Cookie
        // header (matched case-insensitively) clears it to null. For example,
        // "SHOP_SESSION_TOKEN=abc; Path=/" splits on "=" to "abc; Path" and then on ";" to "abc".
        sessionToken = response.getHeaders("Set-Cookie")?.firstOrNull { header ->
            header.contains("SHOP_SESSION_TOKEN", true)
        }?.split("=")?.getOrNull(1)?.split(";")?.firstOrNull()

        return response
    }

    /**
     * Get the list of products
     */
    suspend fun getProducts(): List<Product> = runWithContext {
        val request = applyHeaders(ApiRequest("$storeUrl/v3/catalog/products"))
        val response = captureSessionCookie(client.executeWithResponse(request)).body
        val productResponse = JsonHelper.fromString(response, ProductResponse::class.java)

        // A body that fails to parse, or has no data, yields an empty list rather than null.
        productResponse?.data ?: listOf()
    }

    suspend fun getProductVariants(product: Product): List<ProductVariant> = runWithContext {
        val request = applyHeaders(ApiRequest("$storeUrl/v3/catalog/products/${product.id}/variants"))
        val response = captureSessionCookie(client.executeWithResponse(request)).body
        val productResponse = JsonHelper.fromString(response, ProductVariantResponse::class.java)

        // copy the product's name onto each of its variants

        val variants = productResponse?.data ?: listOf()

        // This changes the parsed variant objects themselves, so callers see the parent product's
        // name on each variant.
        variants.forEach { variant ->
            variant.name = product.name
        }

        variants
    }

    suspend fun updateBillingInfo(address: BillingAddress): BillingAddress? = runWithContext {
        // The address is posted against the first cart found for the current session.
        val cart = getCart()

        val request = applyHeaders(
            ApiRequest("$storefrontUrl/checkouts/${cart?.id}/billing-address")
                .post(JsonHelper.toJson(address))
        )

        val response = captureSessionCookie(client.executeWithResponse(request)).body

        JsonHelper.fromString(response, BillingAddress::class.java)
    }

    suspend fun getCart(): Cart? = runWithContext {
        val request = applyHeaders(ApiRequest("$storefrontUrl/carts"))
        val response = captureSessionCookie(client.executeWithResponse(request))

        val carts: List<Cart>? = JsonHelper.fromType(
            response.body,
            object : TypeToken<List<Cart>>() {}.type
        )

        // Only the first cart returned is used; a null or empty list gives null.
        carts?.firstOrNull()
    }

    suspend fun deleteCart(): Unit = runWithContext {
        // Nothing is sent when there is no cart or the cart has no id.
        getCart()?.id?.let { id ->
            val request = applyHeaders(ApiRequest("$storefrontUrl/carts/$id").delete())
            captureSessionCookie(client.executeWithResponse(request))
        }
    }

    suspend fun createCart(cartContents: Map<ProductVariant, Int>): Cart? = runWithContext {
        // Zero quantities are dropped, and each remaining entry becomes a line item of quantity,
        // product id and variant id. For example, {A:2, B:0} yields a single line item for A with
        // quantity 2.
        val lineItems = cartContents.filterValues { it != 0 }.map { item ->
            AddToCartRequestLineItem(item.value, item.key.productId, item.key.id)
        }

        val cartRequest = AddToCartRequest(lineItems)

        // delete the previous cart if it exists
        if (getCart() != null) {
            // deleteCart looks the cart up again itself, so an existing cart is replaced rather
            // than added to.
            deleteCart()
        }

        val request = applyHeaders(
            ApiRequest("$storefrontUrl/carts").post(
                JsonHelper.toJson(
                    cartRequest
                )
            )
        )

        val response = captureSessionCookie(client.executeWithResponse(request))
        JsonHelper.fromString(response.body, Cart::class.java)
    }

    suspend fun performCheckout(
        checkoutId: String?,
        cardNumber: String?,
        expiry: String?,
        cardholderName: String?,
        cvv: String?
    ): Int? = runWithContext {
        try {
            // Handed to the client with each checkout step as its error handler; it parses the
            // response body as a BigCommerceError.
            val errorBlock = { response: ApiResponse, _: String ->
                JsonHelper.fromString(response.body, BigCommerceError::class.java)
            }

            // create an order from the checkout id
            val orderRequest = applyHeaders(
                ApiRequest("$storeUrl/v3/checkouts/$checkoutId/orders").postEmpty()
            )

            val orderResponse = client.executeWithResponse(orderRequest, errorBlock)
            val order = JsonHelper.fromString(orderResponse.body, OrderResponse::class.java)
            // This order id feeds the payment token request and is also the method's result.
            val orderId = order?.data?.id ?: 0

            // request a payment access token for the order
            val paymentToken =
                PaymentTokenRequest(Order(orderId))

            val paymentRequest = applyHeaders(
                ApiRequest("$storeUrl/v3/payments/access_tokens").post(
                    JsonHelper.toJson(
                        paymentToken
                    )
                )
            )

            val paymentTokenResponse =
                captureSessionCookie(client.executeWithResponse(paymentRequest, errorBlock))

            val tokenResponse = JsonHelper.fromString(
                paymentTokenResponse.body,
                PaymentTokenResponse::class.java
            )
            // The token's id becomes the PAT credential on the final payment call.
            val accessKey = tokenResponse?.data?.id

            // complete the checkout
            val splitDate = expiry?.split("/")
            // The expiry is split on "/", with the month taken from the first part and the year
            // from the last; each is 0 when it is not numeric.
            val expiryMonth = splitDate?.firstOrNull()?.toIntOrNull() ?: 0
            var expiryYear = splitDate?.lastOrNull()?.toIntOrNull() ?: 0

            // Two-digit years are widened: "08/27" gives month 8 and year 2027, while "08/2027"
            // keeps 2027.
            if (expiryYear < 100) {
                expiryYear += 2000
            }

            val completeCheckoutRequest =
                CheckoutRequest(
                    CheckoutPayment(
                        CheckoutCard(
                            number = cardNumber,
                            cardholderName = cardholderName,
                            expiryMonth = expiryMonth,
                            expiryYear = expiryYear,
                            cvv = cvv
                        )
                    )
                )

            // This call goes to the payments host rather than the store API, with v2 headers plus
            // the Authorization header added below.
            val completeCheckout =
                applyHeaders(
                    ApiRequest(paymentsUrl).post(
                        JsonHelper.toJson(
                            completeCheckoutRequest
                        )
                    ),
                    true
                )

            // add the auth header for this call
            completeCheckout.addHeader("Authorization", "PAT $accessKey")

            // the error block parses BigCommerce's error response
            client.executeWithResponse(completeCheckout, errorBlock)
            // The order id is returned only after all three calls finish.
            orderId
        } catch (e: Throwable) {
            // Any failure in the three steps is rethrown as a plain Exception carrying only the
            // original message.
            throw Exception(e.message)
        }
    }
}
