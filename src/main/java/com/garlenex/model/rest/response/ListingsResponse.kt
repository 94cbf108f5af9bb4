/*
 * Holds one page of event listings with its total count, page title and description, facet link
 * lists for sorting and filtering, and a link to the next page. Callers merge the category facets
 * through getAllCategoryFacets and read the next page's URL through getNextLink.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.model.rest.hal.custom.FacetHalLink
import com.google.gson.annotations.SerializedName

@Resource
data class ListingsResponse(
        @SerializedName("total_entries")
        var totalEntries: Int = 0,
        @Embedded
        var listings: List<@JvmSuppressWildcards Event> = ArrayList(),
        @Embedded
        @SerializedName("_meta")
        var metaData: Meta? = null,
        @Link
        @SerializedName("sort_by")
        var sortByFacets: ArrayList<@JvmSuppressWildcards FacetHalLink> = ArrayList(),
        @Link
        @SerializedName("price_facet")
        var priceFacets: ArrayList<@JvmSuppressWildcards FacetHalLink> = ArrayList(),
        @Link
        @SerializedName("venue_facet")
        var venueFacets: ArrayList<@JvmSuppressWildcards FacetHalLink> = ArrayList(),
        @Link
        @SerializedName("neighborhood_facet")
        var neighborhoodFacets: ArrayList<@JvmSuppressWildcards FacetHalLink> = ArrayList(),
        @Link
        @SerializedName("category_facet")
        var categoryFacets: ArrayList<@JvmSuppressWildcards FacetHalLink> = ArrayList(),
        @Link
        var next: HALLink? = null
){
    /**
     * Declared in the body so it can have a custom getter, which also leaves it out of equals,
     * hashCode, toString and copy; Gson still fills it from context_category_facet.
     */
    @Link
    @SerializedName("context_category_facet")
    var contextCategoryFacets: ArrayList<FacetHalLink> = ArrayList()
        // flags every facet as a context category each time the list is read
        get() {
            for(facet in field)
                facet.contextCategory = true
            // The stored list itself is returned, so the flags stay set on those facets after this
            // read.
            return field
        }
    data class Meta(
            @SerializedName("page_title") val pageTitle: String? = null,
            @SerializedName("page_description") val pageDescription: String? = null
    )

    /**
     * Reading contextCategoryFacets here flags those facets first; the result is a new list with
     * category facets before context ones, so two and three give five.
     */
    fun getAllCategoryFacets(): ArrayList<FacetHalLink> = ArrayList(categoryFacets + contextCategoryFacets)
    /**
     * Null when there is no next link or its href is null.
     */
    fun getNextLink(): String? = next?.href
}
