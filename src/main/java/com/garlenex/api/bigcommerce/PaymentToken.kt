/*
 * Carries a payment token identifier, which stays null unless it is supplied.
 */
package com.garlenex.api.bigcommerce

data class PaymentToken(
    val id: String? = null
)
