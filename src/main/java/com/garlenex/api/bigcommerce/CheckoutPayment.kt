/*
 * Pairs an optional card instrument with a payment method id that defaults to "braintree.card".
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

data class CheckoutPayment(
    val instrument: CheckoutCard? = null,
    @SerializedName("payment_method_id")
    val paymentMethodId: String = "braintree.card"
)
