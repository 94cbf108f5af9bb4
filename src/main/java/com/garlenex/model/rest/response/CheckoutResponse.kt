/*
 * Carries a checkout result mapped from snake_case JSON keys: show, purchase and hold ids,
 * fulfillment method and revenue.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * Ids default to 0 and strings to null.
 */
data class CheckoutResponse(
        @SerializedName("show_id") val showId: Int = 0,
        @SerializedName("purchase_id") val purchaseId: Int = 0,
        @SerializedName("hold_id") val holdId: Int = 0,
        @SerializedName("fulfillment_method") val fulfillmentMethod: String? = null,
        val revenue: String? = null)
