/*
 * Drives the listings screen: it loads paged listing results, a filter sheet built from server
 * aggregates, a filtered result-count preview, map results and search suggestions, and publishes
 * each through LiveData. The user's choices live in selectedFacets; buildListingsRequest turns
 * them into one request shape that loadListings, loadMapResults and loadFilteredPreview all reuse.
 * buildFilters rebuilds filterItems from aggregates, and applyFilterLimits trims that list into
 * what the UI shows, adding show-more or show-less rows. Each loader keeps its own Job and cancels
 * the previous one, and results are only published while the coroutine is still active.
 */
package com.garlenex.ui.listings

import android.app.Application
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TypefaceSpanCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.api.Input
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.graphql.AutoSuggestQuery
import com.garlenex.graphql.ListingsSortMethodsQuery
import com.garlenex.graphql.fragment.ListingResult as ListingResultFragment
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.graphql.type.SortMethod
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.model.rest.bean.TTGTerritory
import com.garlenex.model.rest.bean.Territory
import com.garlenex.presenter.LikesPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.listings.FilterItem.Facet
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.addAllItems
import com.garlenex.util.ignoreValues
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

/**
 * Owns the search and filter state for the listings UI; all loading runs in viewModelScope, so
 * pending work stops when the view model is cleared.
 */
class ListingsViewModel(
        app: Application,
        private val repository: Repository,
        private val analytics: Analytics)
    : GoldstarAppViewModel(app) {
    /**
     * Job of the latest suggestion lookup; a new keystroke cancels it before starting another.
     */
    private var searchJob: Job? = null
    /**
     * Last text passed to loadSearchSuggestions; it is only sent with listings while a SearchQuery
     * facet is selected.
     */
    var searchQuery: String? = null
    /**
     * Next page to request when appending; null means no further page, so loadListings(false)
     * returns early.
     */
    private var page: Int? = null

    /**
     * Chosen sort method name; loadListings fetches the sort methods first while this is null.
     */
    var sortMethodId: String? = null

    /**
     * Changing this re-runs the filter limits at once; setting the same value again does nothing.
     */
    var categoriesExpanded = false
        set(value) {
            if (field != value) {
                field = value
                refreshFilterItems()
            }
        }

    var venuesExpanded = false
        set(value) {
            if (field != value) {
                field = value
                refreshFilterItems()
            }
        }

    /**
     * Neighborhood lists are capped by maxVenues, so they share the venue limit of three.
     */
    var neighborhoodsExpanded = false
        set(value) {
            if (field != value) {
                field = value
                refreshFilterItems()
            }
        }

    private var previewJob: Job? = null
    private var listingsJob: Job? = null
    private var mapJob: Job? = null

    val likesPresenter = LikesPresenter(repository)

    /**
     * Only totalCount is filled here; resultLabel derives its text from it.
     */
    val resultCount = MutableLiveData<ListingResult>()

    /**
     * Rounds the count down to a coarse label, e.g. 347 gives "300+", 47 gives "40+", and 7 gives
     * "all".
     */
    val resultLabel = MediatorLiveData<String>().apply {
        addSource(resultCount) {
            it?.run {
                value = when {
                    totalCount >= 100 -> "${totalCount / 100 * 100}+"
                    totalCount >= 10 -> "${totalCount / 10 * 10}+"
                    else -> "all"
                }
            }
        }
    }
    val filteredPreview = MutableLiveData<ListingResult>()
    /**
     * Full, untrimmed filter list from the last aggregate load; applyFilterLimits works on a copy,
     * so this keeps every item.
     */
    private var filterItems = mutableListOf<FilterItem>()
    val listingsState = MutableLiveData<ListingResult>()
    val mapResult = MutableLiveData<MapResult>()

    val mapError = MutableLiveData<Throwable>()
    val listingsError = MutableLiveData<Throwable>()
    val territory = TerritoryLiveData(repository)

    val recentSearches = MutableLiveData<List<RecentSearchItem>>()
    val searchSuggestions = MutableLiveData<List<SearchSuggestionItem>>()
    val sortMethods = MutableLiveData<List<ListingsSortMethodsQuery.ListingSortMethod>>()

    val showListingsEvent = NonNullMutableLiveData(false)

    val searchResultState = NonNullMutableLiveData(SearchResultViewState.RECENT_SEARCHES)

    /**
     * Number of categories shown before a show-more row appears, unless more than this many are
     * selected.
     */
    private val maxCategories = 5
    private val maxVenues = 3
    /**
     * Starts with Anytime, so the date group always has one selection; clearFilters restores this
     * same state.
     */
    val selectedFacets = mutableSetOf<Facet>(Facet.Date.Anytime())

    init {
        loadRecentSearches()
    }

    /**
     * Re-trims the existing filterItems after an expand flag changes and keeps the preview's
     * count; if there is no preview yet, nothing is published.
     */
    private fun refreshFilterItems() {
        val filters = applyFilterLimits()
        filteredPreview.value = filteredPreview.value?.copy(potentialFilters = filters)
    }

    /**
     * Rebuilds the filter list in a fixed order: categories, the always-present When date group,
     * price, venues, then neighborhoods, with a Border before each later section. Each facet is
     * marked selected if an equal facet is in selectedFacets, so the user's choices survive a
     * reload.
     */
    private fun buildFilters(listingResult: ListingResultFragment?) {
        filterItems.clear()

        listingResult?.globalAggregates?.run globalAggregates@{
            categories?.takeIf { it.isNotEmpty() }?.run categories@{
                filterItems.add(FilterItem.Header(getString(R.string.filters_subheader_streams)))
                filterItems.addAll(map {
                    Facet.Category(it.name, it.key, it.slug).apply {
                        isSelected = selectedFacets.contains(this)
                    }
                }.sorted())
                filterItems.add(FilterItem.Border())
            }
        }

        // A selected custom date keeps its range in the fifth date slot; otherwise an empty Custom
        // holds that place.
        val customDateFilter = selectedFacets.firstOrNull { it is Facet.Date.Custom } as? Facet.Date

        val dates = arrayListOf<Facet.Date>().apply {
            add(Facet.Date.Anytime())
            add(Facet.Date.Today())
            add(Facet.Date.ThisWeekend())
            add(Facet.Date.NextSevenDays())
            add(customDateFilter ?: Facet.Date.Custom())
        }

        filterItems.addAllItems(
                FilterItem.Header(getString(R.string.filters_subheader_when)),
                FilterItem.DateGroup(dates),
        )

        listingResult?.globalAggregates?.run globalAggregates@{
            priceRanges?.run priceRanges@{
                filterItems.add(FilterItem.Border())
                filterItems.add(FilterItem.Header(getString(R.string.filters_subheader_status)))
                filterItems.addAll(this.map {
                    // A missing bound becomes -1.0, which buildListingsRequest later turns back
                    // into an open-ended null.
                    Facet.Price(it.key, it.from ?: -1.0, it.to ?: -1.0).apply {
                        isSelected = selectedFacets.contains(this)
                    }
                }.sorted())
            }
        }



        listingResult?.globalAggregates?.run globalAggregates@{
            venues?.takeIf { it.isNotEmpty() }?.run {
                filterItems.add(FilterItem.Border())
                filterItems.add(FilterItem.Header(getString(R.string.filters_subheader_venues)))
                // Venues with blank names are dropped, which is what makes the name!! below
                // non-null.
                this
                        .filter { it.name.isNotNullOrBlank() }
                        .map {
                            Facet.Venue(it.name!!, it.key).apply {
                                isSelected = selectedFacets.contains(this)
                            }
                        }
                        .sorted()
                        .run { filterItems.addAll(this) }
            }
        }

        listingResult?.globalAggregates?.run globalAggregates@{
            neighborhoods?.takeIf { it.isNotEmpty() }?.run {
                filterItems.add(FilterItem.Border())
                filterItems.add(FilterItem.Header(getString(R.string.filter_neighborhoods_label)))
                filterItems.addAll(this.map {
                    // The neighborhood key is used both as the displayed name and as the request
                    // key.
                    Facet.Neighborhood(it.key, it.key).apply {
                        isSelected = selectedFacets.contains(this)
                    }
                }.sorted())
            }
        }

        // Publishes both the raw total and the trimmed filter list; buildFilters is the only place
        // that replaces filterItems.
        val filters = applyFilterLimits()
        resultCount.value = ListingResult(totalCount = listingResult?.total ?: 0)
        filteredPreview.value = ListingResult(totalCount = listingResult?.total ?: 0, potentialFilters = filters)
    }

    /**
     * Runs the same steps for categories, venues and neighborhoods. While collapsed, a section
     * keeps its first maxVisible items, where maxVisible is the limit or the number selected if
     * that is larger, and a show-more row gives the full count. For example, 8 contiguous
     * categories at indices 2..9 differ by 7, which is at least 5, so indices 5..7 of the section
     * are removed, 5 stay, and "show more" reports 8. When expanded, a show-less row is added only
     * if the section exceeds its limit.
     */
    private fun applyFilterLimits(): MutableList<FilterItem> {
        val processedItems = filterItems.toMutableList()

        // Categories
        if (!categoriesExpanded) {
            val firstCategoryIndex = processedItems.indexOfFirst { it is Facet.Category }
            val lastCategoryIndex = processedItems.indexOfLast { it is Facet.Category }

            val numSelected = processedItems.count { it is Facet.Category && it.isSelected }
            val maxVisible = max(maxCategories, numSelected)

            // The index difference counts one less than the section size, so trimming only starts
            // when the section holds more than maxVisible items.
            if (firstCategoryIndex > -1 && lastCategoryIndex > -1 && lastCategoryIndex - firstCategoryIndex >= maxVisible) {
                val categories = processedItems.subList(firstCategoryIndex, lastCategoryIndex + 1).toImmutableList()
                val numHidden = categories.subList(maxVisible, categories.lastIndex + 1)
                // removeAll matches items by equality, so it removes the hidden facets by value
                // rather than by position.
                processedItems.removeAll(numHidden.toImmutableList())

                val index = processedItems.indexOfLast { it is Facet.Category }
                // The count comes from filterItems, not the trimmed copy, so the label shows the
                // full number of categories.
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_more, filterItems.count { it is Facet.Category }), Facet.Category::class.java))
            }
        } else {
            val categories = processedItems.filter { it is Facet.Category }
            if (categories.size > maxCategories) {
                val index = processedItems.indexOfLast { it is Facet.Category }
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_less), Facet.Category::class.java))
            }
        }

        // Venues
        if (!venuesExpanded) {
            val firstVenueIndex = processedItems.indexOfFirst { it is Facet.Venue }
            val lastVenueIndex = processedItems.indexOfLast { it is Facet.Venue }

            val numSelected = processedItems.count { it is Facet.Venue && it.isSelected }
            val maxVisible = max(maxVenues, numSelected)

            if (firstVenueIndex > -1 && lastVenueIndex > -1 && lastVenueIndex - firstVenueIndex >= maxVisible) {
                val venues = processedItems.subList(firstVenueIndex, lastVenueIndex + 1).toImmutableList()
                val venuesHidden = venues.subList(maxVisible, venues.lastIndex + 1)
                processedItems.removeAll(venuesHidden.toImmutableList())

                val index = processedItems.indexOfLast { it is Facet.Venue }
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_more_venues, filterItems.count { it is Facet.Venue }), Facet.Venue::class.java))
            }
        } else {
            val venues = processedItems.filter { it is Facet.Venue }
            if (venues.size > maxVenues) {
                val index = processedItems.indexOfLast { it is Facet.Venue }
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_less_venues), Facet.Venue::class.java))
            }
        }

        // Neighborhoods

        if (!neighborhoodsExpanded) {
            val firstNeighborhoodIndex = processedItems.indexOfFirst { it is Facet.Neighborhood }
            val lastNeighborhoodIndex = processedItems.indexOfLast { it is Facet.Neighborhood }

            val numSelected = processedItems.count { it is Facet.Neighborhood && it.isSelected }
            val maxVisible = max(maxVenues, numSelected)

            if (firstNeighborhoodIndex > -1 && lastNeighborhoodIndex > -1 && lastNeighborhoodIndex - firstNeighborhoodIndex >= maxVisible) {
                val neighborhoods = processedItems.subList(firstNeighborhoodIndex, lastNeighborhoodIndex + 1).toImmutableList()
                val neighborhoodsHidden = neighborhoods.subList(maxVisible, neighborhoods.lastIndex + 1)
                processedItems.removeAll(neighborhoodsHidden.toImmutableList())

                val index = processedItems.indexOfLast { it is Facet.Neighborhood }
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_more_neighborhoods, filterItems.count { it is Facet.Neighborhood }), Facet.Neighborhood::class.java))
            }
        } else {
            val neighborhoods = processedItems.filter { it is Facet.Neighborhood }
            if (neighborhoods.size > maxVenues) {
                val index = processedItems.indexOfLast { it is Facet.Neighborhood }
                processedItems.add(index + 1, FilterItem.ShowMore(getString(R.string.filter_show_less_neighborhoods), Facet.Neighborhood::class.java))
            }
        }

        return processedItems
    }

    /**
     * Sets the regular font over the whole text, then bolds the first case-insensitive match of
     * the query, e.g. "Jazz Night" with "night" bolds characters 5 to 10. Null text gives an empty
     * sequence.
     */
    private fun highlightQuery(text: String?, query: String?): CharSequence {
        if (text == null) return ""
        val regularFont = TypefaceSpanCompat(ResourcesCompat.getFont(getApplication(), R.font.worksans))
        val boldFont = TypefaceSpanCompat(ResourcesCompat.getFont(getApplication(), R.font.worksans_bold))
        return SpannableStringBuilder(text)
                .apply {
                    setSpan(regularFont, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    indexOf(query!!, 0, true).run {
                        if (this > -1) setSpan(boldFont, this, this + query.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
    }

    /**
     * The list starts with a Header, so a size above one means an earlier section exists and needs
     * a Border first.
     */
    private fun addCategorySuggestions(list: MutableList<SearchSuggestionItem>, query: String?,
                                       categories: List<AutoSuggestQuery.Node1?>?) {
        if (categories.isNullOrEmpty()) return
        if (list.size > 1) list.add(SearchSuggestionItem.Border())
        list.add(SearchSuggestionItem.Subheader(getString(R.string.search_termsSuggests_streams)))
        list.addAllIfNotNull(
                categories.filterNotNull().map {
                    SearchSuggestionItem.Item.Category(
                            highlightQuery(it.name, query),
                            it.imageUrl,
                            it.id,
                    )
                }
        )
    }

    /**
     * Events are added first after the header, so this section never adds a Border. A card without
     * an event or listing id gets 0.
     */
    private fun addEventSuggestions(list: MutableList<SearchSuggestionItem>, query: String?,
                                    events: List<AutoSuggestQuery.Node>) {
        if (events.isEmpty()) return
        list.add(SearchSuggestionItem.Subheader(getString(R.string.search_suggestions_header_events)))
        list.addAll(
                events.map {
                    val cardFragment = it.fragments.listingCard
                    SearchSuggestionItem.Item.Event(
                            highlightQuery(cardFragment?.titleAsText, query),
                            cardFragment?.imageUrl,
                            cardFragment?.url,
                            cardFragment?.let {
                                it.asEvent?.id ?: it.asListing?.id
                            } ?: 0)
                }
        )
    }

    /**
     * Locations with no territory are skipped, and duplicates are removed by the joined locality
     * and region text.
     */
    private fun addLocationSuggestions(list: MutableList<SearchSuggestionItem>, query: String?,
                                       locationNodes: List<AutoSuggestQuery.Node2?>?) {
        if (locationNodes.isNullOrEmpty()) return
        if (list.size > 1) list.add(SearchSuggestionItem.Border())
        list.add(SearchSuggestionItem.Subheader(getString(R.string.search_suggestions_header_locations)))
        list.addAllIfNotNull(
                locationNodes
                        .filterNotNull()
                        // Skip items for which we can't find a corresponding territory.
                        .filter { it.territory != null }
                        // Distinct by locality and region
                        .distinctBy { it.locality + it.region }
                        .map { locationNode ->
                            val locationText = locationNode.locality + ", " + locationNode.region
                            // The territory line is only built when the territory has a non-blank
                            // name; otherwise it stays null.
                            val termsText = locationNode.territory?.run territory@{
                                takeIf { name.isNotNullOrBlank() }?.run {
                                    getString(R.string.search_terms_location, this@territory.name.orEmpty())
                                }
                            }
                            SearchSuggestionItem.Item.Location(
                                    highlightQuery(locationText, query),
                                    termsText,
                                    locationNode.territory?.imageUrl,
                                    locationNode.territory?.let { Territory(it) }
                            )
                        }
        )
    }

    /**
     * A venue without an id is given 0.
     */
    private fun addVenueSuggestions(list: MutableList<SearchSuggestionItem>, query: String?,
                                    venues: List<AutoSuggestQuery.Node3?>?) {
        if (venues.isNullOrEmpty()) return
        if (list.size > 1) list.add(SearchSuggestionItem.Border())
        list.add(SearchSuggestionItem.Subheader(getString(R.string.search_suggestions_header_venues)))
        list.addAllIfNotNull(
                venues.filterNotNull().map {
                    val venueFragment = it.fragments.venueResult
                    SearchSuggestionItem.Item.Venue(
                            highlightQuery(venueFragment.name, query),
                            venueFragment.image.url,
                            venueFragment.id ?: 0
                    )
                }
        )
    }

    /**
     * Fills the territory only once, preferring the location territory and falling back to the
     * profile territory; a set value is never replaced here.
     */
    private suspend fun ensureTerritory() {
        if (territory.value != null) return
        this.territory.value = repository.getLocationTerritory()
                ?: repository.getProfileTerritory()
    }

    /**
     * With resetResults the current load is cancelled, paging restarts at page 1, and a loading
     * state is shown. Without it the next stored page is appended.
     */
    fun loadListings(resetResults: Boolean) {
        if (resetResults) {
            listingsJob?.cancel()
            setPage(null)
            listingsState.value = ListingResult(isLoading = true)
            listingsError.value = null
        }
        val nextPage = if (resetResults) 1 else page
        // Returns when appending while a load is already running, or when there is no page to
        // load, either because paging has ended or because no page has been stored yet.
        if (!resetResults && (listingsJob?.isActive == true) || nextPage == null) return
        listingsJob = viewModelScope.launch {
            try {
                if (sortMethodId == null) {
                    loadSortMethods()
                }

                // Aggregates are requested on a reset or while no filter list exists yet, and only
                // then is the filter sheet rebuilt.
                val needFilters = (resetResults || filterItems.isEmpty())
                val listingsRequest = buildListingsRequest()

                val sortMethod = sortMethodId ?: SortMethod.matchmaker.rawValue
                val listingsResult = repository.getListingResults(
                        query = listingsRequest.query,
                        dates = listingsRequest.dateRanges,
                        categoryIds = listingsRequest.categoryIds,
                        neighborhoods = listingsRequest.neighborhoods,
                        territoryId = listingsRequest.territoryId,
                        venueIds = listingsRequest.venueIds,
                        priceRanges = listingsRequest.priceRanges,
                        sortMethod = SortMethod.fromRawValue(sortMethod),
                        page = nextPage ?: 1,
                        getAggregates = needFilters)

                // Promo cards are only fetched when the request reports itself empty, that is with
                // no filters applied.
                val promoCards = when (listingsRequest.isEmpty()) {
                    true -> repository.getListingPromoCards(territory.value?.slug)
                    else -> emptyList()
                }
                if (needFilters) buildFilters(listingsResult)
                // The server's next page replaces the stored one; null here ends paging.
                setPage(listingsResult?.nextPage)

                val results = listingsResult?.results
                val listings = when (listingsResult != null && results != null) {
                    true -> results.convertToEvents()
                    else -> null
                } ?: emptyList()

                // Failing to load likes must not block the listings, so that error is dropped.
                try {
                    likesPresenter.getLikesForStarrables(listings)
                } catch (e: Exception) {
                    // ignore it
                }

                val eventListings = listings.map { ListingItem.Listing(it) }
                val listItems = arrayListOf<ListingItem>()
                // Appending keeps the existing rows and adds the new listings; a reset builds a
                // fresh list with the filter chips, then either an empty state or a count, the
                // promos and the listings.
                if (!resetResults) {
                    listItems.addAll(listingsState.value?.listingItems ?: emptyList())
                    listItems.addAll(eventListings)
                } else {
                    if (selectedFacets.isNotEmpty()) {
                        val filters = selectedFacets.toMutableList()
                        try {
                            likesPresenter.getLikesForStarrables(filters.filterIsInstance<Facet.Category>())
                        } catch (ex: Throwable) {
                            logError("Error getting likes for category filters", ex)
                        }
                        // The Anytime date is the default, so it is left out of the chips shown
                        // above the results.
                        filters.remove(Facet.Date.Anytime())
                        listItems.add(ListingItem.Filters(filters))
                    }

                    if (listingsResult?.total ?: 0 <= 0) {
                        val query = selectedFacets.filterIsInstance<Facet.SearchQuery>().firstOrNull()?.name
                        listItems.add(ListingItem.Empty(query, territory.value?.name ?: ""))
                    } else {
                        listItems.add(ListingItem.EventCount(listingsResult?.total ?: 0))
                        listItems.addAll(promoCards.map { ListingItem.Promo(it) })
                        listItems.addAll(eventListings)
                    }
                }

                // A cancelled job must not overwrite state that a newer load produced.
                if (isActive) {
                    listingsState.value = ListingResult(listingItems = listItems, didRefresh = resetResults)
                    if(listItems.isEmpty()) {
                        analytics.snowplow.trackNoResultsViewed()
                    }
                    //we send list of event ids to snowplow
                    val displayedEventIds = mutableListOf<Int>()
                    // Only Listing rows carry event ids; other row types are skipped.
                    listItems.forEach {
                        val eventId = (it as? ListingItem.Listing)?.event?.id
                        if (eventId != null) {
                            displayedEventIds.add(eventId)
                        }
                    }

                    //send the event cards shown
                    analytics.snowplow.trackEventCardShown(
                        eventIds = displayedEventIds,
                        userId = repository.getUser()?.id ?: 0,
                    )
                }
            } catch (ex: Throwable) {
                logError("Error getting listings", ex)
                // Errors only reach the UI for a full reload and never for cancellation, so a
                // failed append or a superseded job leaves the list as it was.
                if (resetResults && ex !is CancellationException && ex.cause !is CancellationException) {
                    listingsError.value = ex
                }
            }
        }
    }

    /**
     * A numeric category id takes precedence; the slug is only parsed when no positive id is
     * found. If neither lookup finds a category, nothing happens.
     */
    fun loadDeepLinkedCategory(destination: String?) {
        val deepLinkHelper = DeepLinkHelper
        val categoryId = deepLinkHelper.parseCategoryId(destination)
        val categorySlug = if (categoryId > 0) null
        else deepLinkHelper.extractCategorySlug(destination)

        if (categoryId > 0 || categorySlug.isNotNullOrBlank()) {
            viewModelScope.launch {
                try {
                    val category = repository.getCategoryForId(categoryId) ?: repository.getCategoryForSlug(categorySlug) ?: return@launch
                    // Adding the facet also starts a filtered preview; the full reload and the
                    // event to show listings follow.
                    addFilter(Facet.Category(category.name ?: "", category.id, category.slug))
                    loadListings(true)
                    showListingsEvent.value = true
                } catch (ex: Throwable) {
                    logError("Error getting category for deep-linking", ex)
                }
            }
        }

    }

    /**
     * Uses the same filters as the list but adds the visible map bounds and requests no page or
     * sort; every call cancels the previous map load.
     */
    fun loadMapResults(bounds: MapBounds) {
        mapJob?.cancel()
        mapJob = viewModelScope.launch {
            try {
                val listingsRequest = buildListingsRequest()
                val listingsResult = repository.getListingResults(
                        query = listingsRequest.query,
                        dates = listingsRequest.dateRanges,
                        boundsNE = bounds.neCoordsLat to bounds.neCoordsLng,
                        boundsSW = bounds.swCoordsLat to bounds.swCoordsLng,
                        categoryIds = listingsRequest.categoryIds,
                        neighborhoods = listingsRequest.neighborhoods,
                        territoryId = listingsRequest.territoryId,
                        venueIds = listingsRequest.venueIds,
                        priceRanges = listingsRequest.priceRanges)

                val results = listingsResult?.results
                val listings = when (listingsResult != null && results != null) {
                    true -> results.convertToEvents()
                    else -> null
                } ?: emptyList()

                // Groups the events by location before publishing them as a MapResult.
                val locationEventMap = runWithContext {
                    groupEventsByLocation(listings)
                }
                if (isActive) mapResult.value = MapResult(false, locationEventMap)
            } catch (ex: Throwable) {
                logError("Error getting listings for map", ex)
                if (ex !is CancellationException && ex.cause !is CancellationException) {
                    mapError.value = ex
                }
            }
        }
    }

    /**
     * The result always starts with a Header. Header rows from the mapper are dropped, and entries
     * are de-duplicated by trimmed query. Nothing is published when no entries remain, so the
     * previous value stays.
     */
    fun loadRecentSearches() {
        viewModelScope.launch {
            try {
                val searchItems = mutableListOf<RecentSearchItem>(RecentSearchItem.Header()).apply {
                    addAll(
                            repository.getRecentSearches()
                                    ?.asSequence()
                                    ?.mapNotNull(RecentSearchItemMapper)
                                    ?.filter { it !is RecentSearchItem.Header }
                                    ?.toList()
                                    ?.distinctBy { (it as RecentSearchItem.Item).query.trim() }
                                    ?: emptyList()
                    )
                }
                if (searchItems.size > 1) recentSearches.value = searchItems
            } catch (ex: Throwable) {
                logError("Error getting recent searches", ex)
            }
        }
    }

    /**
     * Queries of three characters or fewer, or null, switch back to recent searches without a
     * request; for example "art" shows recent searches and "jazz" runs a lookup.
     */
    fun loadSearchSuggestions(query: String?) {
        searchJob?.cancel()
        searchQuery = query

        if (query == null || query.length <= 3) {
            searchResultState.value = SearchResultViewState.RECENT_SEARCHES
            return
        }

        searchJob = viewModelScope.launch {
            try {
                val suggestions = repository.getSearchSuggestions(query, territory.value?.id ?: 0)
                        ?: return@launch
                // A newer keystroke may have cancelled this job while the request ran; its results
                // are then discarded.
                if (!isActive) return@launch
                SegmentHelper().apply { trackProductsSearched(query) }
                // Section order is events, categories, locations and venues; each later section
                // adds a Border when something precedes it.
                val searchItems = arrayListOf<SearchSuggestionItem>().apply {
                    add(SearchSuggestionItem.Header())
                    addEventSuggestions(this, query, suggestions.suggestedListings.nodes)
                    addCategorySuggestions(this, query, suggestions.suggestedCategories.nodes)
                    addLocationSuggestions(this, query, suggestions.suggestedLocations.nodes)
                    addVenueSuggestions(this, query, suggestions.suggestedVenues.nodes)
                }
                // A lone Header means no suggestions, so the list is emptied to make the checks
                // below simple.
                if (searchItems.size == 1) {
                    searchItems.clear()
                }

                val hasSuggestions = searchItems.isNotEmpty()
                val hasListings = suggestions.listings.total > 0
                // With no suggestions but matching listings, a single hit-enter row is shown; with
                // suggestions they are shown; with neither, the no-results state is set and
                // tracked.
                when {
                    // No suggestions returned, but there are listings
                    !hasSuggestions && hasListings -> {
                        searchSuggestions.value = listOf(SearchSuggestionItem.HitEnter())
                        searchResultState.value = SearchResultViewState.SEARCH_SUGGESTIONS
                    }
                    hasSuggestions -> {
                        searchSuggestions.value = searchItems
                        searchResultState.value = SearchResultViewState.SEARCH_SUGGESTIONS
                    }
                    else -> {
                        searchResultState.value = SearchResultViewState.NO_RESULTS
                        analytics.snowplow.trackNoResultsViewed()
                    }
                }
                onFiltersChanged(hasListings)
            } catch (ex: Throwable) {
                logError("Error getting search suggestions", ex)
            }
        }
    }

    /**
     * Prefers the method named "matchmaker" and otherwise takes the first one. An empty list makes
     * first() throw, which is caught and logged, leaving sortMethodId null.
     */
    suspend fun loadSortMethods() {
        try {
            sortMethods.value = repository.getListingsSortMethods()
            sortMethodId = (sortMethods.value?.firstOrNull { it.name == "matchmaker" }
                    ?: sortMethods.value?.first())
                    ?.name
        } catch (ex: Throwable) {
            logError("Error getting sort methods", ex)
        }
    }

    /**
     * Matches the current territory by id in the repository's territory list and returns its TTG
     * location, or null if there is no match.
     */
    suspend fun findTtgTerritory(): TTGTerritory? {
        val selectedTerritory = territory.value
        return repository.getTerritories().firstOrNull { it.id == selectedTerritory?.id }?.ttgLocation
    }

    /**
     * Only the first call loads; later calls keep the existing state.
     */
    fun loadListingsIfNeeded() {
        if (listingsState.value == null) loadListings(true)
    }

    /**
     * Only queries not already among the recent searches are sent, as a listing request carrying
     * just the query; its result is unused and recent searches are reloaded afterwards.
     */
    fun logSearchQuery(query: String?) {
        if (recentSearches.value
                        ?.find { (it as? RecentSearchItem.Item)?.query == query } == null) {
            viewModelScope.launch {
                try {
                    repository.getListingResults(query = query)
                    loadRecentSearches()
                } catch (ex: Throwable) {
                    logError("Error logging search query", ex)
                }
            }
        }
    }

    /**
     * Makes sure a territory is set, then turns each facet type into its request field; an empty
     * list becomes null so that no filter is sent for it.
     */
    suspend fun buildListingsRequest(): ListingsRequest {
        ensureTerritory()

        ignoreValues("Current territory is ${territory.value?.name}")

        val categoryIds = selectedFacets.filterIsInstance<Facet.Category>().map { it.key }
                .run { if (isEmpty()) null else this }
        val dateRanges = selectedFacets.filterIsInstance<Facet.Date>().mapNotNull { it.toDateRangeArgument() }
                .run { if (isEmpty()) null else this }
        // Negative bounds become null to leave that side of the range open, e.g. Price(key, 50.0,
        // -1.0) gives a range from 50.0 with no upper limit.
        val priceRanges = selectedFacets.filterIsInstance<Facet.Price>().map {
            FloatRangeArgument(
                    Input.optional(if (it.from < 0.0) null else it.from),
                    Input.optional(if (it.to < 0.0) null else it.to))
        }.run { if (isEmpty()) null else this }
        val venueIds = selectedFacets.filterIsInstance<Facet.Venue>().map { it.key }
                .run { if (isEmpty()) null else this }
        val neighborhoods = selectedFacets.filterIsInstance<Facet.Neighborhood>().map { it.key }
                .run { if (isEmpty()) null else this }

        // The typed query is only used while the set holds a facet equal to SearchQuery("");
        // otherwise no text search is sent.
        val query = when (selectedFacets.contains(Facet.SearchQuery(""))) {
            true -> searchQuery
            false -> null
        }
        return ListingsRequest(
                territoryId = territory.value?.id ?: 0,
                categoryIds = categoryIds,
                dateRanges = dateRanges,
                priceRanges = priceRanges,
                venueIds = venueIds,
                neighborhoods = neighborhoods,
                query = query,
        ).also { ignoreValues("Listings request: $it") }
    }

    /**
     * Removing a search-query facet also forgets the typed query; the preview count is then
     * refreshed.
     */
    fun removeFilter(filter: Facet) {
        selectedFacets.remove(filter)
        when (filter) {
            is Facet.SearchQuery -> searchQuery = null
        }
        loadFilteredPreview()
    }

    fun setPage(page: Int?) {
        this.page = page
    }

    fun onFiltersChanged(hasListings: Boolean) {
    }
    /**
     * Only one date and one search query can be selected at a time: a new one replaces the old,
     * and re-adding the current date returns early without a preview.
     */
    fun addFilter(filter: Facet) {
        if (filter is Facet.Date) {
            // Ignore a date filter that is already selected,
            // otherwise replace the selected date filter
            if (selectedFacets.any { it == filter }) return
            else selectedFacets.removeAll(selectedFacets.filterIsInstance<Facet.Date>())
            // The DateGroup keeps the custom slot last, so that slot is swapped for the new custom
            // range.
            if (filter is Facet.Date.Custom) {
                val list = (filterItems.firstOrNull { it is FilterItem.DateGroup } as? FilterItem.DateGroup)
                list?.run {
                    dateFilters = this.dateFilters.toMutableList().apply {
                        removeAt(this.lastIndex)
                        add(filter)
                    }
                }
            }
        } else if (filter is Facet.SearchQuery) {
            selectedFacets.removeAll(selectedFacets.filterIsInstance<Facet.SearchQuery>())
        }

        selectedFacets.add(filter)
        loadFilteredPreview()
    }

    /**
     * Resets to the default Anytime selection, unmarks every filter item, and re-emits the preview
     * as a copy so observers redraw before the full reload.
     */
    fun clearFilters() {
        selectedFacets.clear()
        selectedFacets.add(Facet.Date.Anytime())
        searchQuery = null
        filterItems.forEach { (it as? Facet)?.isSelected = false }
        filteredPreview.value = filteredPreview.value?.copy()
        loadListings(true)
    }

    /**
     * The UI list is cleared before the repository call, so it appears empty even if clearing
     * fails.
     */
    fun clearRecentSearches() {
        viewModelScope.launch {
            try {
                recentSearches.value = emptyList()
                repository.clearRecentSearches()
            } catch (ex: Throwable) {
                logError("Error clearing recent searches", ex)
            }
        }
    }

    /**
     * Asks only for the matching total under the current facets, without the search query, and
     * re-trims the existing filterItems rather than rebuilding them. Each call cancels the
     * previous preview.
     */
    fun loadFilteredPreview() {
        previewJob?.cancel()
        previewJob = viewModelScope.launch {
            try {
                val filtersRequest = buildListingsRequest()
                val filters = repository.getListingsFilters(
                        categoryIds = filtersRequest.categoryIds,
                        neighborhoods = filtersRequest.neighborhoods,
                        priceRanges = filtersRequest.priceRanges,
                        dateRanges = filtersRequest.dateRanges,
                        venueIds = filtersRequest.venueIds,
                        territoryId = filtersRequest.territoryId)
                if (isActive) filteredPreview.value = ListingResult(
                        totalCount = filters?.total ?: 0,
                        potentialFilters = applyFilterLimits())
                // Recent searches are reloaded after every successful preview.
                loadRecentSearches()
            } catch (ex: Throwable) {
                logError("Error getting a filtered preview", ex)
            }
        }
    }
}
