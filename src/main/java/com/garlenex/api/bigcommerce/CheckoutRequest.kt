/*
 * Wraps an optional payment as the body of a checkout request.
 */
package com.garlenex.api.bigcommerce

data class CheckoutRequest(val payment: CheckoutPayment? = null)
