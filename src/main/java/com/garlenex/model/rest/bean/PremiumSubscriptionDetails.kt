/*
 * Holds a premium subscription's product, next billing date, cancellation flag and service end
 * date, mapped by Gson from snake_case JSON keys.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class PremiumSubscriptionDetails(
        @SerializedName("product_details")
        var productDetails: PremiumProduct? = null,
        @SerializedName("next_billing_date")
        var nextBillingDate: String? = null,
        var cancelled: Boolean = false,
        @SerializedName("service_end_date")
        var serviceEndDate: String? = null
)
