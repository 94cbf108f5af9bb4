/*
 * Holds the filters of one listings query for a territory; isEmpty tells whether any filter beyond
 * the territory is set.
 */
package com.garlenex.ui.listings

import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.FloatRangeArgument

data class ListingsRequest(
        val territoryId: Int,
        val categoryIds: List<Int>?,
        val dateRanges: List<DateRangeArgument?>?,
        val priceRanges: List<FloatRangeArgument?>?,
        val venueIds: List<Int?>?,
        val neighborhoods: List<String?>?,
        val query: String?
) {
    /**
     * Null and empty count alike here, and territoryId is not checked.
     */
    fun isEmpty() = categoryIds.isNullOrEmpty() && dateRanges.isNullOrEmpty() && priceRanges.isNullOrEmpty() && venueIds.isNullOrEmpty() && neighborhoods.isNullOrEmpty() && query.isNullOrEmpty()
}
