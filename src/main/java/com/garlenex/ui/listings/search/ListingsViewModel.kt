/*
 * Drives the listings search screen, and initialize must run before any search because getListings
 * reads the repository, analytics and filters it sets. getListings either restarts from the first
 * page or appends the next one, launching one coroutine whose response mapListings turns into the
 * full list published through state. The fields page, hasMore, loading and listingsJob hold the
 * paging state that those two methods share. facetsPresenter supplies the selected facets both to
 * the query and to the active filter count. A deep-linked category is looked up among the
 * repository's categories, made the only selected category facet, and then a fresh search runs.
 */
package com.garlenex.ui.listings.search

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.garlenex.GoldstarApplication
import androidx.lifecycle.viewModelScope
import com.garlenex.analytics.Analytics
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.model.data.FilterItem
import com.garlenex.model.data.ListingItem
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Facet
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.hal.custom.FacetHalLink
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.listings.ListingsContracts
import com.garlenex.util.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.Pair
import kotlin.coroutines.cancellation.CancellationException

class ListingsViewModel(app: Application) : GoldstarAppViewModel(app), ListingsContracts.Presenter {
    private lateinit var analytics: Analytics
    val facetsPresenter = FacetsPresenter()
    lateinit var filters: FilterItem
    private var loading = false
    private lateinit var repository: Repository
    val state = MutableLiveData<ListingsContracts.State>()
    /**
     * Nothing is stored here; reads and writes go straight to the repository, so this needs
     * initialize to have run first.
     */
    var territory: Territory?
        get() = repository.getCurrentTerritory()
        set(value) {
            repository.saveTerritory(value)
        }
    /**
     * A search may start only when none is in flight and the last page returned listings; a
     * replace resets both flags, so a refresh always passes.
     */
    override fun canLoadMore() = loading == false && hasMore

    /**
     * When set, searches go by this category URL and ignore filters, facets and search area, and
     * no facet groups are collected.
     */
    private var categoryUrl: String? = null

    fun initialize(repository: Repository, analytics: Analytics, categoryUrl: String? = null) {
        this.repository = repository
        this.analytics = analytics
        this.categoryUrl = categoryUrl

        // Keeps any filters already set when initialize is called again.
        if (!::filters.isInitialized) {
            filters = FilterItem()
        }
    }


    private var hasMore = true
    private var page = 0
    private var listingsJob: Job? = null

    /**
     * Do a search
     * @param replace Do we replace those listings with what we get back or append (Load more)
     * @param origin first corner of the search area, passed as the minimum
     * @param size second corner of the search area, passed as the maximum; with [origin] set the first page is requested
     */
    override fun getListings(replace: Boolean, origin: Pair<Double, Double>?, size: Pair<Double, Double>?) {

        if (replace) {
            // Cancelling stops the old search from overwriting the new first page.
            listingsJob?.cancel()
            hasMore = true
            // Cleared here because the cancelled job's finally block no longer matches listingsJob
            // once the new job replaces it, so it will not reset the flag itself.
            loading = false
            page = 0
            state.value = state.value?.copy(isRefreshing = true, error = null)
                    ?: ListingsContracts.State(isRefreshing = true, error = null)
        }

        if (canLoadMore()) {
            // The counter advances before launching; after a replace it goes from 0 to 1, which
            // mapListings reads as the start of a fresh list.
            page++
            loading = true

            // The query, if any, is saved and tracked on every page load, including load-more.
            with(filters.query) {
                if (this != null) {
                    getApplication<GoldstarApplication>().saveSearchQuery(this)
                    analytics.snowplow.trackSearch(this)
                }
            }

            listingsJob = viewModelScope.launch {
                try {
                    val rsp = if (categoryUrl != null) {
                        // A missing territory is sent as id 0.
                        repository.getListings(categoryUrl, territory?.id ?: 0, page = page)
                    } else {
                        // The category id is the last id of the last selected category facet, or 0
                        // when none is selected. With both corners given, page 1 is requested
                        // whatever the counter holds.
                        repository.getListings(territoryId = territory?.id ?: 0, categoryId = facetsPresenter.selectedFacets.categoryFacets.lastOrNull()?.params?.categoryId?.lastOrNull() ?: 0, query = filters.query, fromDate = filters.fromDate, toDate = filters.toDate, searchAreaMin = origin, searchAreaMax = size, facets = facetsPresenter.selectedFacets.toQueryParams(), page = if (origin != null && size != null) 1 else page)
                    }

                    if (categoryUrl == null) {
                        // Plain listing: collect the facet groups returned with it
                        val facets = ArrayList<ArrayList<FacetHalLink>>()

                        if (rsp != null) {
                            // Sort facets are always added first, even when empty, and the other
                            // groups only when non-empty, so a group's index in the list can vary
                            // between responses.
                            facets.add(rsp.sortByFacets)
                            if (rsp.venueFacets.isNotEmpty()) facets.add(rsp.venueFacets)
                            if (rsp.neighborhoodFacets.isNotEmpty()) facets.add(rsp.neighborhoodFacets)
                            if (rsp.priceFacets.isNotEmpty()) facets.add(rsp.priceFacets)
                            if (rsp.categoryFacets.isNotEmpty()) facets.add(rsp.categoryFacets)
                        }

                        val listings = mapListings(rsp)

                        facetsPresenter.setFacetGroups(facets)

                        // didRefresh mirrors replace, and totalEntries falls back to 0 when the
                        // response is null.
                        state.value = state.value?.copy(listings = listings, facets = facets, isRefreshing = false, didRefresh = replace, totalEntries = rsp?.totalEntries ?: 0)
                                ?: ListingsContracts.State(listings = listings, facets = facets, isRefreshing = false, didRefresh = replace, totalEntries = rsp?.totalEntries ?: 0)
                    } else {
                        val listings = mapListings(rsp)

                        state.value = state.value?.copy(listings = listings, isRefreshing = false, didRefresh = replace, totalEntries = rsp?.totalEntries ?: 0)
                                ?: ListingsContracts.State(listings = listings, isRefreshing = false, didRefresh = replace, totalEntries = rsp?.totalEntries ?: 0)

                    }
                } catch (t: CancellationException) {
                    // Rethrown so that the coroutine ends as cancelled and a superseded search is
                    // not logged as an error.
                    throw t
                } catch (t: Throwable) {
                    LogUtil.error(javaClass.simpleName, "Error getting listings", t)
                    // A load-more error is only logged and leaves the current listings on screen;
                    // a refresh error is put into the state and ends the refreshing indicator.
                    if (replace) state.value = state.value?.copy(error = t, isRefreshing = false) ?: ListingsContracts.State(error = t, isRefreshing = false)
                } finally {
                    // A search replaced by a newer one leaves the flag to the newer one
                    if (listingsJob == coroutineContext[Job]) loading = false
                }
            }
        }
    }

    /**
     * On page 1 the list starts empty; later pages copy the current listings and append the new
     * ones, so 20 shown plus 10 returned on page 2 gives 30. An empty page sets hasMore to false,
     * which stops canLoadMore. A null response also stops paging and returns an empty list.
     */
    private fun mapListings(rsp: ListingsResponse?): List<ListingItem> {
        val listings = if (rsp != null) {

            hasMore = rsp.listings.isNotEmpty()

            ArrayList<ListingItem>(if (page == 1) ArrayList<ListingItem>() else state.value?.listings ?: ArrayList<ListingItem>()).apply {
                addAll(
                        rsp.listings.map {
                            ListingItem.EventListingItem(it)
                        }
                )
            }
        } else {
            hasMore = false
            ArrayList()
        }
        return listings
    }

    /**
     * Each selected category, neighborhood, price and venue facet counts once, on top of the
     * filters counted by FilterItem.
     */
    fun getActiveFilterCount(): Int {
        return filters.getNumberOfFiltersApplied() + facetsPresenter.selectedFacets.categoryFacets.size + facetsPresenter.selectedFacets.neighborhoodFacets.size + facetsPresenter.selectedFacets.priceFacets.size + facetsPresenter.selectedFacets.venueFacets.size
    }

    /**
     * Does nothing for a null URL. The URL is tried as a numeric id first, and as a slug when
     * parseCategoryId gives zero or less. If no category matches, the selected facets and listings
     * stay as they are.
     */
    fun loadCategoryFromDeepLink(categoryUrl: String?) {
        categoryUrl?.let {
            viewModelScope.launch {
                try {
                    val categories = repository.getCategories()

                    var currentCategory: Category? = null

                    val categoryId = DeepLinkHelper.parseCategoryId(categoryUrl)
                    if (categoryId > 0) {
                        currentCategory = categories.find { category -> category.id == categoryId }
                    } else {
                        DeepLinkHelper.extractCategorySlug(categoryUrl)?.let { slug ->
                            currentCategory = categories.find { it.slug == slug }
                        }
                    }
                    currentCategory?.let { category ->
                        facetsPresenter.selectedFacets.categoryFacets.clear()
                        facetsPresenter.selectedFacets.categoryFacets.add(FacetHalLink(params = Facet(categoryId = arrayListOf(category.id))))
                        // Replaces any earlier category choice with this one and reloads from the
                        // first page.
                        getListings(true)
                    }
                } catch (t: CancellationException) {
                    throw t
                } catch (t: Throwable) {
                    LogUtil.error(javaClass.simpleName, "Error getting categories for deep-linking", t)
                }
            }
        }
    }
}
