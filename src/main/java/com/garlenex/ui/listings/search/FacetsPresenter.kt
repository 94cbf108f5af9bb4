/*
 * Keeps the facet groups a search offers, each a list of FacetHalLink, together with the user's
 * SelectedFacets. Each kind of group is found by testing only its first link with the list
 * predicates. setFacetGroups stores the groups, fills in a default sort facet and refreshes the
 * popup view. saveState and restoreState round-trip both values through a Bundle.
 */
package com.garlenex.ui.listings.search

import android.os.Bundle
import com.garlenex.model.data.SelectedFacets
import com.garlenex.model.rest.hal.custom.FacetHalLink

class FacetsPresenter(
    selectedFacets: SelectedFacets = SelectedFacets()
) {

    interface PopupView {
        fun showFacets(allFacets: ArrayList<ArrayList<FacetHalLink>>, selectedFacets: SelectedFacets)
    }

    interface ListView {

    }

    private var popupView: PopupView? = null

    private val allFacetsKey = "allFacets"
    private val selectedFacetsKey = "selectedFacets"

    private var facetGroups: ArrayList<ArrayList<FacetHalLink>> = arrayListOf()
    var selectedFacets: SelectedFacets = selectedFacets

    /**
     * Replaces the groups wholesale; the default sort is only filled in when none is chosen, so an
     * existing choice survives.
     */
    fun setFacetGroups(value: ArrayList<ArrayList<FacetHalLink>>) {
        facetGroups = value

        // assume the default sort facet when none is selected
        if (selectedFacets.sortByFacet == null)
            selectedFacets.sortByFacet = findSortByFacet()

        popupView?.showFacets(facetGroups, selectedFacets)
    }


    fun saveState(outState: Bundle) {
        outState.putSerializable(allFacetsKey, facetGroups)
        outState.putParcelable(selectedFacetsKey, selectedFacets)
    }


    /**
     * setFacetGroups runs while the previous selectedFacets is still held, so the sort default and
     * popup refresh use that object before the restored one replaces it. A missing key throws at
     * the cast or at the non-null assertion.
     */
    fun restoreState(savedState: Bundle) {
        val facetGroups = savedState.getSerializable(allFacetsKey).let {
            @Suppress("UNCHECKED_CAST")
            it as ArrayList<ArrayList<FacetHalLink>>
        }

        setFacetGroups(facetGroups)

        selectedFacets = savedState.getParcelable(selectedFacetsKey)!!
    }



    // MARK: - Accessors

    /**
     * Find the first facet with a blank sort_by param
     * in the first facet group that describes sorting.
     */
    fun findSortByFacet(): FacetHalLink? {
        // Returns null when no group has sortBy or that group has no blank one; e.g. sortBy values
        // "" and "price" yield the "" link.
        return facetGroups
            .firstOrNull { it.hasSortBy() }
            ?.firstOrNull {
                it.params?.sortBy?.isBlank() == true
            }
    }


    /**
     * Each getter returns the first group whose first link matches, or a new empty list that is
     * not stored.
     */
    fun getSortFacets(): ArrayList<FacetHalLink> {
        return facetGroups.firstOrNull { it.hasSortBy() } ?: arrayListOf()
    }

    fun getVenueFacets(): ArrayList<FacetHalLink> {
        return facetGroups.firstOrNull { it.hasVenueIds() } ?: arrayListOf()
    }

    fun getPriceFacets(): ArrayList<FacetHalLink> {
        return facetGroups.firstOrNull { it.hasPriceRanges() } ?: arrayListOf()
    }

    fun getNeighborhoodFacets(): ArrayList<FacetHalLink> {
        return facetGroups.firstOrNull { it.hasNeighborhoods() } ?: arrayListOf()
    }

    fun getCategoryFacets(): ArrayList<FacetHalLink> {
        return facetGroups.firstOrNull { it.hasCategoryIds() } ?: arrayListOf()
    }


    /**
     * True exactly when the matching getter finds a non-empty group.
     */
    fun hasVenueFacets(): Boolean {
        return getVenueFacets().isEmpty().not()
    }

    fun hasPriceFacets(): Boolean {
        return getPriceFacets().isEmpty().not()
    }

    fun hasNeighborhoodFacets(): Boolean {
        return getNeighborhoodFacets().isEmpty().not()
    }

    fun hasCategoryFacets(): Boolean {
        return getCategoryFacets().isEmpty().not()
    }
}
