/*
 * Fetches the page of listings after a cursor and, when fetchStars is set, attaches each listing's
 * star from a second lookup. The page is then returned while its local save runs in the caller's
 * scope.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.ListingsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetch next listings
 */
internal suspend fun CoroutineScope.fetchNextListings(
    context: Repository,
    cursor: String,
    limit: Int,
    fetchStars: Boolean
): ListingsResponse? {
    var result = context.goldstarApi.getNextListings(cursor, limit)
    if (fetchStars) {
        try {
            result?.listings?.let { listings ->
                val stars = context.goldstarApi.getStarsCreatedFor(listings)?.stars ?: listOf()
                val starrableIds = stars.map { star -> star.starrableId }
                // Listings with no matching star keep their existing value; if several stars share
                // a starrable id, the first one is attached.
                listings.filter { listing -> starrableIds.contains(listing.id) }
                    .forEach { listing ->
                        listing.star = stars.firstOrNull { star -> star.starrableId == listing.id }
                    }
            }
        } catch (e: Exception) {
            // Star lookup failures are ignored
        }
    }
    launch {
        saveListingEvents(result, context)
    }
    return result
}
