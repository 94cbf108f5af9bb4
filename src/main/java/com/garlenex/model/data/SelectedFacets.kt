package com.garlenex.model.data

import com.garlenex.model.rest.hal.custom.FacetHalLink

/**
 * Sort is a single choice. The other facet kinds hold several selections each.
 */
data class SelectedFacets(
    var sortByFacet: FacetHalLink? = null,
    var priceFacets: ArrayList<FacetHalLink> = ArrayList(),
    var venueFacets: ArrayList<FacetHalLink> = ArrayList(),
    var neighborhoodFacets: ArrayList<FacetHalLink> = ArrayList(),
    var categoryFacets: ArrayList<FacetHalLink> = ArrayList()
)
