/*
 * Describes a purchase group as a HAL-style resource: scalar fields, embedded purchases, show and
 * event, and an add-a-ticket link whose private HALLink is exposed only as its href string.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class PurchaseGroupsResponse(
        @SerializedName("max_purchase_group_note") var maxPurchaseGroupNote: String? = null,
        var slug: String? = null,

        @SerializedName("leader_purchase_id")
        var leaderPurchaseId: Int = 0,

        @Embedded
        var purchases: List<Purchase> = mutableListOf(),

        @Embedded
        var show: Show? = null,

        @Embedded
        var event: Event? = null,

        @SerializedName("add_a_ticket")
        @Link
        private val addATicket: HALLink? = null) {

    /**
     * Yields null when the add_a_ticket link is absent, otherwise that link's href, so callers
     * never touch the HALLink itself.
     */
    val addATicketLink : String?
        get() = addATicket?.href
}
