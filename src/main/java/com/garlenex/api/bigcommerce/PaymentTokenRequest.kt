/*
 * Wraps a required, non-null order as the body of a payment token request.
 */
package com.garlenex.api.bigcommerce

data class PaymentTokenRequest(
    val order: Order
)
