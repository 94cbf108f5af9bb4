/*
 * Models a purchases listing with a total count, upcoming, past and plain purchase lists, and a
 * private next link exposed only as a string.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class PurchasesResponse(
        @SerializedName("total_entries") var totalEntries: Int = 0,

        @Embedded @SerializedName("upcoming_purchases")
        var upcomingPurchases: List<Purchase> = mutableListOf(),

        @Embedded @SerializedName("past_purchases")
        var pastPurchases: List<Purchase> = mutableListOf(),

        @Embedded
        var purchases: List<Purchase> = mutableListOf(),

        @Link
        private val next: HALLink? = null) {

    /**
     * Returns the next link's href, or null when the response carries no next link.
     */
    val nextLink : String?
        get() = next?.href
}
