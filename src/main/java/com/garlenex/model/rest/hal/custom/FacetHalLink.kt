package com.garlenex.model.rest.hal.custom

import com.garlenex.model.rest.bean.Facet
import com.garlenex.model.rest.hal.HALLink

data class FacetHalLink (
    // Number of events for this result
    var count: Int = 0,

    // Parameters to use to show the events
    var params: Facet? = null,

    // Facet category is "contextually aware", meaning users won't manually control it
    var contextCategory: Boolean = false
): HALLink(){
    /**
     * Two links are equal when the first filter set in this link's params
     * (sort, venues, neighborhoods, price ranges or categories) matches the other link's.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other type is never equal.
        val theirs = other as? FacetHalLink ?: return false

        // Branches are tried in order and the first match wins; count and contextCategory are
        // never compared.
        return when {
            // A null sortBy on both links does not count as a match.
            params?.sortBy != null && params?.sortBy == theirs.params?.sortBy ->
                true

            // Only this link's non-empty filters are checked, so a link with no filters set equals
            // only itself.
            params?.venueIds?.isNotEmpty() == true && params?.venueIds == theirs.params?.venueIds ->
                true

            params?.neighborhoods?.isNotEmpty() == true && params?.neighborhoods == theirs.params?.neighborhoods ->
                true

            params?.priceRanges?.isNotEmpty() == true && params?.priceRanges == theirs.params?.priceRanges ->
                true

            params?.categoryId?.isNotEmpty() == true && params?.categoryId == theirs.params?.categoryId ->
                true


            else -> false
        }
    }

    // Links can be equal through any one of several different filters, so no field can take part
    // in the hash; a constant keeps hashCode consistent with equals.
    override fun hashCode(): Int = 0
}
