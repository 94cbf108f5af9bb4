/*
 * Holds card payment details, with camelCase properties mapped to snake_case JSON keys.
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

data class CheckoutCard(
    val type: String = "card",
    val number: String? = null,
    @SerializedName("cardholder_name")
    val cardholderName: String? = null,
    @SerializedName("expiry_month")
    val expiryMonth: Int = 0,
    @SerializedName("expiry_year")
    val expiryYear: Int = 0,
    @SerializedName("verification_value")
    val cvv: String? = null
)
