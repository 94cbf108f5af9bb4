package com.garlenex.repository

import com.apollographql.apollo3.api.Optional
import com.garlenex.api.getListingsQL
import com.garlenex.api.getMapListingsQL
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.graphql.type.GeoBoundingBoxArgument
import com.garlenex.graphql.type.GeoPointArgument
import com.garlenex.graphql.type.SortMethod
import com.garlenex.model.rest.bean.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetch one or more listings from API
 */
internal suspend fun CoroutineScope.fetchListingsQL(
    context: Repository,
    neLatLng: Pair<Double, Double>?,
    swLatLng: Pair<Double, Double>?,
    categoryIds: List<Int>?,
    dates: List<DateRangeArgument>?,
    neighborhoods: List<String>?,
    ids: List<Int>?,
    prices: List<FloatRangeArgument>?,
    filterCategory: Int,
    number: Int,
    query: String,
    sortMethod: SortMethod?,
    replace: Boolean
): ListingResult? {
    var filters: Filters? = null

    // Filters stay null when no filter input is set. A filterCategory of 0 counts as unset, but it
    // is still sent as [0] once any other filter applies.
    if (neLatLng != null || swLatLng != null || categoryIds != null || dates != null || neighborhoods != null || ids != null || prices != null || filterCategory != 0) {
        filters = Filters(
            boundingBox = if (neLatLng != null && swLatLng != null) Optional.presentIfNotNull(
                listOf(
                    GeoBoundingBoxArgument(
                        topLeft = GeoPointArgument(neLatLng.first, neLatLng.second),
                        bottomRight = GeoPointArgument(swLatLng.first, swLatLng.second),
                    )
                )
            ) else Optional.absent(),
            categories = Optional.presentIfNotNull(categoryIds),
            dates = Optional.presentIfNotNull(dates),
            neighborhoods = Optional.presentIfNotNull(neighborhoods),
            prices = Optional.presentIfNotNull(prices),
            displayFilterCategoryIds = Optional.presentIfNotNull(listOf(filterCategory)),
            ids = Optional.presentIfNotNull(ids)
        )
    }
    var response: ListingResult? = null

    // The map query needs a bounding box, which exists only when both corners were given.
    if (filters != null && filters.boundingBox.getOrNull() != null) {
        response = context.goldstarApi.getMapListingsQL(query, filters)
    }
    // Falls back to the list query when there is no box or the map query returned null.
    if (response == null) {
        response = context.goldstarApi.getListingsQL(number, filter = query, filters = filters, sortMethod = sortMethod, replace = replace)
    }

    // A null response gives an empty list, so the state update still runs.
    val localEvents = response?.results?.map { Event(it.fragments.listing) } ?: listOf()

    // Runs in the background. The response is returned without waiting for it.
    launch {
        updateListingsState(context, localEvents)
    }

    return response
}
