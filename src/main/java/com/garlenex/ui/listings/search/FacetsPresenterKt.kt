/*
 * Classify a facet group by the params of its first link; an empty list matches nothing.
 * toQueryParams turns SelectedFacets into ordered key/value pairs: sort, then prices, venues and
 * neighborhoods.
 */
package com.garlenex.ui.listings.search

import com.garlenex.model.data.SelectedFacets
import com.garlenex.model.rest.hal.custom.FacetHalLink

/**
 * Any non-null sortBy counts, blank included, which is how the group holding the blank default
 * sort is found.
 */
fun List<FacetHalLink>.hasSortBy(): Boolean {
    return firstOrNull()?.params?.sortBy != null
}


/**
 * These predicates need a non-empty list, not just a non-null one.
 */
fun List<FacetHalLink>.hasPriceRanges(): Boolean {
    return firstOrNull()?.params?.priceRanges?.isNotEmpty() == true
}


fun List<FacetHalLink>.hasVenueIds(): Boolean {
    return firstOrNull()?.params?.venueIds?.isNotEmpty() == true
}


fun List<FacetHalLink>.hasNeighborhoods(): Boolean {
    return firstOrNull()?.params?.neighborhoods?.isNotEmpty() == true
}


fun List<FacetHalLink>.hasCategoryIds(): Boolean {
    return firstOrNull()?.params?.categoryId?.isNotEmpty() == true
}

/**
 * Only the first entry of each link's list is used, and keys may repeat.
 */
@Suppress("RemoveExplicitTypeArguments")
fun SelectedFacets.toQueryParams(): ArrayList<Pair<String, String>> {

    val queryParams = arrayListOf<Pair<String, String>>()

    // find and add select sort facet
    sortByFacet?.params?.sortBy
        ?.takeUnless { it.isBlank() }
        ?.let { sortBy ->
            queryParams.add(Pair("sort_by", sortBy))
        }


    // The index is the link's position in priceFacets; a zero bound is omitted, so from 10 and to
    // 0 gives only price_ranges[0][from]=10.0.
    priceFacets.forEachIndexed { index, link ->
        (link.params?.priceRanges)
            ?.firstOrNull()
            ?.let { priceRange ->
                if (priceRange.from != 0f)
                    queryParams.add(Pair("price_ranges[${index}][from]", priceRange.from.toString()))

                if (priceRange.to != 0f)
                    queryParams.add(Pair("price_ranges[${index}][to]", priceRange.to.toString()))
            }
    }


    // Each venue link adds its own venue_ids[] pair, repeating the key.
    venueFacets.forEach { link ->
        (link.params?.venueIds)
            ?.firstOrNull()
            ?.let { id ->
                queryParams.add(Pair("venue_ids[]", id.toString()))
            }
    }

    neighborhoodFacets.forEach { link ->
        (link.params?.neighborhoods?.firstOrNull())?.let { name ->
            queryParams.add(Pair("neighborhoods[]", name))
        }
    }

    return queryParams
}
