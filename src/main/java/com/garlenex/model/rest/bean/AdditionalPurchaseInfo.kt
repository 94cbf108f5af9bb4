/*
 * Gson bean for extra purchase details that holds an optional seating style. The companion builds
 * a fixed sample instance.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class AdditionalPurchaseInfo(
    @SerializedName("seating_style") val seatingStyle: SeatingStyle? = null
) {
    companion object {
        fun createMockInfo() = AdditionalPurchaseInfo(
            seatingStyle = SeatingStyle(
                "Seating Style",
                "Your ticket is for admission only."
            )
        )
    }
}
