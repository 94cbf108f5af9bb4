/*
 * Gson fills two CompOffer lists from the upcoming_comp_offers and purchased_comp_offers keys; a
 * key missing from the JSON keeps its empty-list default.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.CompOffer
import com.google.gson.annotations.SerializedName

@Resource
data class UnlimitedCompsResponse (
        @Embedded @SerializedName("upcoming_comp_offers")
        val upcomingCompOffers: List<CompOffer> = ArrayList(),

        @Embedded @SerializedName("purchased_comp_offers")
        val purchasedCompOffers: List<CompOffer> = ArrayList()
)
