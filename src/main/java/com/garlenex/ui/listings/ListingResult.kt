/*
 * Snapshot of a listing load; all fields have defaults, so ListingResult() is empty and idle.
 */
package com.garlenex.ui.listings

data class ListingResult(
    val totalCount: Int = 0,
    val potentialFilters: List<FilterItem> = emptyList(),
    val listingItems: List<ListingItem> = emptyList(),
    val isLoading: Boolean = false,
    val didRefresh: Boolean = false
)
