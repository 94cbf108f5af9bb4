/*
 * Wraps one payment token under data, which is null when the response lacks it.
 */
package com.garlenex.api.bigcommerce

data class PaymentTokenResponse(
    val data: PaymentToken? = null
)
