/*
 * Models a paginated listing response as Apollo Fragment.Data classes: page counters, result
 * entries wrapping optional fragment data, and optional facet aggregates.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class ListingResult(
    val nextPage: Int?,
    val perPage: Int?,
    val total: Int,
    val totalPages: Int?,
    val results: List<Result>,
    val globalAggregates: GlobalAggregates?
) : Fragment.Data {
    data class GlobalAggregates(
        val categories: List<Category>?,
        val neighborhoods: List<Neighborhood>?,
        val priceRanges: List<PriceRange>?,
        val venues: List<Venue>?
    )

    data class Category(
        val key: Int,
        val name: String,
        val slug: String
    )

    data class Neighborhood(
        val key: String
    )

    data class PriceRange(
        val key: String,
        val from: Double?,
        val to: Double?
    )

    data class Venue(
        val key: Int,
        val name: String?
    )

    data class Result(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Nullable, so each result must be checked before its card data is read.
         */
        data class Fragments(
            val listingCard: ListingCard?
        )
    }
}
