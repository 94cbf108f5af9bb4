/*
 * Fetches one page of listings from goldstarApi using the given query, paging, dates, location,
 * bounds and filters, and returns that response. When saveLocally is set and a response arrives,
 * it first asks the API for the stars created for the returned listings and stores each matching
 * star on its listing. It then hands the same listing objects to GetListingsSaveEventsTask in the
 * caller's scope. Callers get the response back while that save may still be running.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.ListingsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GetListingsTask(
    private val repository: Repository,
    private val scope: CoroutineScope,
    private val query: String,
    private val pageNumber: Int,
    private val sortOrder: String,
    private val startDate: String,
    private val endDate: String,
    private val location: Pair<Double, Double>?,
    private val bounds: Pair<Double, Double>?,
    private val filters: List<Pair<String, String>>,
    private val pageSize: Int,
    private val offset: Int,
    private val saveLocally: Boolean,
) {
    suspend operator fun invoke(): ListingsResponse? {
        var response: ListingsResponse?

        with(repository) {
            response =
                goldstarApi.getListings(
                    query,
                    pageNumber,
                    sortOrder,
                    startDate,
                    endDate,
                    location,
                    bounds,
                    filters.toMutableList(),
                    pageSize,
                    offset,
                )

            // With saveLocally false, listings are returned without stars attached.
            if (saveLocally && response != null) {
                try {
                    response.listings?.let { listings ->
                        goldstarApi.getStarsCreatedFor(listings)?.let { starResponse ->
                            starResponse.stars?.let { stars ->
                                listings.filter {
                                    stars
                                        .map { star ->
                                            star.starrableId
                                        }
                                        .contains(it.id)
                                }
                                    .forEach {
                                        // The filter keeps only listings that have a matching
                                        // star, so find never yields null here. For example,
                                        // listings 1 and 2 with one star for listing 2 set a star
                                        // on listing 2 only.
                                        it.star =
                                            stars
                                                .find { star ->
                                                    star.starrableId == it.id
                                                }
                                    }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Listings are still returned when their stars cannot be loaded
                }
            }

            // Saving is launched in the given scope without waiting, and only when saveLocally is set.
            if (saveLocally) response?.let {
                it.listings?.let { listings ->
                    scope.launch {
                        GetListingsSaveEventsTask(
                            repository,
                            listings,
                            pageSize
                        ).invoke()
                    }
                }
            }
        }

        return response
    }
}
