package com.garlenex.repository

import com.apollographql.apollo3.api.Optional
import com.garlenex.api.getPossibleListingsFilters
import com.garlenex.graphql.ListingsFiltersQuery
import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.FloatRangeArgument

/**
 * Fetch metadata of items we may filter by
 */
internal suspend fun Repository.fetchPossibleListingsFilters(
    categoryIds: List<Int>?,
    neighborhoods: List<String>?,
    prices: List<FloatRangeArgument>?,
    filterCategory: Int,
    dates: List<DateRangeArgument>?,
    ids: List<Int>?,
    query: String
): ListingsFiltersQuery.ListingsSearch {
    // Unlike fetchListingsQL, Filters is always built and has no bounding box. filterCategory is
    // always sent, even when 0, and null lists are left absent.
    val filters = Filters(
        categories = Optional.presentIfNotNull(categoryIds),
        displayFilterCategoryIds = Optional.presentIfNotNull(
            listOf(
                filterCategory
            )
        ),
        dates = Optional.presentIfNotNull(dates),
        ids = Optional.presentIfNotNull(ids),
        neighborhoods = Optional.presentIfNotNull(neighborhoods),
        prices = Optional.presentIfNotNull(prices)
    )
    return goldstarApi.getPossibleListingsFilters(query, filters)
}
