/*
 * Runs the event listings screen: a ViewPager of listing pages whose middle tabs come from the
 * repository's nav links, a filters drawer fed by an activity-scoped ListingsViewModel, and an
 * optional map overlay held in a child container. Each state emission from the ViewModel goes
 * through updateFromState, which creates or refreshes the filters adapter and, if needsReload was
 * set, refreshes every page. The facet adapter, the territory picker and the date picker all write
 * into viewModel.filters and then call refreshListingsOrMap. That method sends the refresh to the
 * map when one is shown, otherwise to all pages or only the first. viewModel is lateinit and is
 * assigned in onCreate only when an activity exists, so every later callback depends on that step
 * having run.
 */
package com.garlenex.ui.listings

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.viewpager.widget.ViewPager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.SnowplowUtil
import com.garlenex.repository
import com.garlenex.helper.PlayServices
import com.garlenex.model.data.FilterItem
import com.garlenex.model.data.SelectedFacets
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.ObtainableFragmentPagerAdapter
import com.garlenex.ui.fragment.BottomNavigationFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.fragment.unlimitedcomps.RedVelvetCompQueueFragment
import com.garlenex.ui.listings.ListingsContracts.State
import com.garlenex.ui.listings.map.ListingsMapFragment
import com.garlenex.ui.listings.search.DatePickerFragment
import com.garlenex.ui.listings.search.DatePickerPresenter
import com.garlenex.ui.listings.search.DatePickerPresenter.DateFilter
import com.garlenex.ui.listings.search.ListingsViewModel
import com.garlenex.ui.listings.search.TerritoryPickerFragment
import com.garlenex.ui.custom.transition.SlightSlideTransition
import com.garlenex.util.DateUtil
import com.garlenex.util.*

import java.util.Calendar
import java.util.Date

/**
 * Acts as the parent view for the listings contracts, the click target of the filters adapter, the
 * search bar's action sink and the pager's page listener, all in one object.
 */
class ListingsParentFragment: GoldstarBaseFragment(R.layout.fragment_listings_parent), Observer<State>, ViewPager.OnPageChangeListener,
        BottomNavigationFragment, ListingsContracts.ParentView, PhoneFiltersAdapter.OnFiltersClickListener,
        SearchBarHelper.SearchActions {

    companion object {

        /**
         * The enter transitions are set only on API 21 and above. contentView is excluded from the
         * slide-and-fade so that only its surroundings animate, and the shared header grows into
         * place through ChangeBounds.
         */
        fun newInstance() = ListingsParentFragment().also {
            if (Build.VERSION.SDK_INT >= 21) {
                it.enterTransition = TransitionSet()
                        .addTransition(SlightSlideTransition())
                        .addTransition(Fade())
                        .excludeTarget(R.id.contentView, true)

                it.sharedElementEnterTransition = ChangeBounds().apply {
                    interpolator = FastOutSlowInInterpolator()
                }
            }
        }
    }

    /**
     * Obtained from the hosting activity's ViewModelProvider, so the same instance, with its
     * filters and facets, outlives this fragment's view.
     */
    private lateinit var viewModel: ListingsViewModel

    /**
     * Each of these getters looks the view up again on every call and yields null before the view
     * exists or once it is gone, which is why every use below is null-safe.
     */
    private val viewPager: ViewPager? get() = view?.findViewById(R.id.viewPager)
    private val toolbarContainer: View? get() = view?.findViewById(R.id.toolbarContainer)
    private val territorySelector: TextView? get() = view?.findViewById(R.id.territorySelector)
    private val filtersRecyclerView: RecyclerView? get() = view?.findViewById(R.id.filtersRecyclerView)
    private val drawerLayout: DrawerLayout? get() = view?.findViewById(R.id.drawerLayout)
    private val tabs: TabLayout? get() = view?.findViewById(R.id.tabs)
    private val contentView: ViewGroup? get() = view?.findViewById(R.id.contentView)
    private val viewPagerContainer: ViewGroup? get() = view?.findViewById(R.id.viewPagerContainer)

    /**
     * Set in onActivityResult after a territory or date change. It is consumed by the next
     * updateFromState, which onResume forces by replaying the current state.
     */
    private var needsReload = false

    private var searchBarHelper: SearchBarHelper? = null

    /**
     * These codes tell onActivityResult which picker is returning a result.
     */
    private val territoryRequestCode = 1
    private val dateRequestCode = 2

    /**
     * These are bundle keys for the facet-section expansion flags and the date preset that survive
     * recreation.
     */
    private val trimCategoryFacetsKey = "trimCategoryFacets"
    private val trimVenueFacetsKey = "trimVenueFacets"
    private val trimPriceFacetsKey = "trimPriceFacets"
    private val trimNeighborhoodFacetsKey = "trimNeighborhoodFacets"
    private val datePresetKey = "datePreset"

    /**
     * The flags default to expanded and are restored from the bundle. They are applied only once,
     * when the filters adapter is first created in updateFromState.
     */
    private var trimCategoryFacets = true
    private var trimVenueFacets = true
    private var trimPriceFacets = true
    private var trimNeighborhoodFacets = true
    private var datePreset = DateFilter.ALL

    /**
     * The fragment itself is the lifecycle owner of the observer, so state may arrive when no view
     * is attached. The view getters then return null and the updates become no-ops.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(it).get(ListingsViewModel::class.java)
            viewModel.initialize(repository, analytics)

            viewModel.state.observe(this, this)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // The flags are restored only on recreation. A missing or mistyped date preset keeps the
        // current value, which is ALL by default.
        if (savedInstanceState != null) {
            trimCategoryFacets = savedInstanceState.getBoolean(trimCategoryFacetsKey, true)
            trimVenueFacets = savedInstanceState.getBoolean(trimVenueFacetsKey, true)
            trimPriceFacets = savedInstanceState.getBoolean(trimPriceFacetsKey, true)
            trimNeighborhoodFacets = savedInstanceState.getBoolean(trimNeighborhoodFacetsKey, true)
            datePreset = savedInstanceState.getSerializable(datePresetKey) as? DateFilter ?: datePreset
            viewModel.facetsPresenter.restoreState(savedInstanceState)
        }

        // The pager animates as a single unit during fragment transitions, while the root lets its
        // children transition separately.
        viewPager?.let { ViewGroupCompat.setTransitionGroup(it, true) }
        ViewGroupCompat.setTransitionGroup(v as ViewGroup, false)

        // This name links the toolbar container to the shared element that
        // sharedElementEnterTransition animates.
        toolbarContainer?.let { ViewCompat.setTransitionName(it, "header") }

        // The map and grid menu exists only when Play Services is available. Each click returns
        // true, so every item click counts as handled.
        if (PlayServices.isAvailable()) {
            toolbar?.inflateMenu(R.menu.menu_all_events)
            toolbar?.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.grid -> {
                        setMapVisible(false)
                        updateMenuForMode(true)
                    }

                    R.id.map -> {
                        setMapVisible(true)
                        updateMenuForMode(false)
                    }

                    R.id.refreshMap -> {
                        getMapFragment()?.refreshMap()
                    }
                }
                true
            }

            // This restores map mode after recreation. If a map fragment survived in
            // childFragmentManager, setMapVisible(true) adds no second one and the menu switches
            // to map mode. Otherwise the grid is shown.
            val hasFragment = hasMapFragment()
            setMapVisible(hasFragment)
            updateMenuForMode(!hasFragment)
        }

        territorySelector?.setOnClickListener {
            showTerritoryPicker()
        }

        territorySelector?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                context.getDrawableCompat(R.drawable.ic_arrow_drop_down)?.tint(-1), null)

        territorySelector?.text = viewModel.territory?.name

        // On tablets the filter list takes a third of the screen width, for example 600 px of
        // 1800. The parent is asked to lay out again so the new width applies.
        if (isTablet) {
            val screenWidth = activity.getScreenWidth()
            filtersRecyclerView?.layoutParams?.width = screenWidth / 3
            filtersRecyclerView?.parent?.requestLayout()
        }

        // The drawer stays locked closed unless it is opened from code
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // The drawer is locked again on every close, so it opens only through setDrawerOpen(true),
        // which unlocks it first.
        drawerLayout?.addDrawerListener(object: DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })

        filtersRecyclerView?.layoutManager = LinearLayoutManager(context)
        // With no item animator, the frequent notify calls from updateFromState redraw rows
        // without change animations.
        filtersRecyclerView?.itemAnimator = null

        // Without nav links the list is empty and the pager holds only the first page and the last
        // one.
        viewPager?.adapter = ListingsPagerAdapter(childFragmentManager, repository.getHalLinks()?.nav ?: listOf())

        viewPager?.addOnPageChangeListener(this)
        tabs?.setupWithViewPager(viewPager)

        if (isTablet) {
            viewPager?.setPageTransformer(true, TabletPageTransformer())
        }

        // Intent filters and the jump to the last page apply only on a fresh start, so after
        // recreation the restored page and filters stay. With no adapter, (1) - 1 selects page 0.
        if (savedInstanceState == null) {
            applyIntentFilters()

            if (activity?.intent?.getBooleanExtra(MainActivity.userReleaseNotification, false) == true) {
                viewPager?.setCurrentItem((viewPager?.adapter?.count ?: 1) - 1, false)
            }
        }
    }

    /**
     * Always returns to the first page. A search intent copies its query into the filters, fills
     * the search field through a posted call and refreshes every page. A deep-link intent hands
     * its data string to the ViewModel instead.
     */
    fun applyIntentFilters() {
        viewPager?.currentItem = 0

        if ((activity as? MainActivity)?.isSearchIntent() == true) {
            viewModel.filters.query = activity?.intent?.getStringExtra("query")
            view?.post {
                view?.findViewById<TextView>(R.id.searchField)?.text = viewModel.filters.query
            }
            refreshListingsOrMap(true)
        } else if ((activity as? MainActivity)?.isDeepLinkIntent() == true) {
            viewModel.loadCategoryFromDeepLink(activity?.intent?.dataString)
        }
    }

    /**
     * The facet presenter always saves its state. The expansion flags and date preset are written
     * only when the adapter is a PhoneFiltersAdapter, so otherwise the restore falls back to its
     * defaults.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.facetsPresenter.saveState(outState)
        (filtersRecyclerView?.adapter as? PhoneFiltersAdapter)?.let {
            outState.putBoolean(trimCategoryFacetsKey, it.categoriesExpanded)
            outState.putBoolean(trimVenueFacetsKey, it.venuesExpanded)
            outState.putBoolean(trimPriceFacetsKey, it.priceExpanded)
            outState.putBoolean(trimNeighborhoodFacetsKey, it.neighborhoodsExpanded)
            outState.putSerializable(datePresetKey, it.dateFilter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager?.removeOnPageChangeListener(this)
    }

    /**
     * States that carry an error are ignored, and the screen keeps showing the last good state.
     */
    override fun onChanged(state: State) {
        if (state != null && state.error == null) {
            updateFromState(state)
        }
    }

    /**
     * Replaying the current value applies anything that changed while the fragment was paused,
     * such as needsReload being set by a picker result that arrived before resume.
     */
    override fun onResume() {
        super.onResume()
        viewModel.state.value?.let { onChanged(it) }
    }

    /**
     * The first call builds the phone or tablet adapter and seeds it from the saved flags and date
     * preset. Later calls update only the event count, the readable date range and the preset, and
     * call notify only when the adapter allows it. The reload is posted so the pages refresh after
     * the current update has finished.
     */
    fun updateFromState(state: State) {
        territorySelector?.text = viewModel.territory?.name

        if (filtersRecyclerView?.adapter == null) {
            val facetListsAdapter = if (isTablet) {
                TabletFiltersAdapter(activity, viewModel.facetsPresenter, this)
            } else {
                PhoneFiltersAdapter(activity, viewModel.facetsPresenter, this)
            }
            facetListsAdapter.eventCount = state.totalEntries
            facetListsAdapter.categoriesExpanded = trimCategoryFacets
            facetListsAdapter.venuesExpanded = trimVenueFacets
            facetListsAdapter.priceExpanded = trimPriceFacets
            facetListsAdapter.neighborhoodsExpanded = trimNeighborhoodFacets
            facetListsAdapter.customDateText = viewModel.filters.getReadableDateRange()
            facetListsAdapter.dateFilter = datePreset
            filtersRecyclerView?.adapter = facetListsAdapter
        } else {
            val facetListsAdapter = filtersRecyclerView?.adapter as PhoneFiltersAdapter
            facetListsAdapter.eventCount = state.totalEntries
            facetListsAdapter.customDateText = viewModel.filters.getReadableDateRange()
            // A null preset name counts as ALL. Any other name must match a DateFilter constant,
            // because valueOf throws otherwise.
            facetListsAdapter.dateFilter = DateFilter.valueOf(viewModel.filters.datePresetFilter ?: DateFilter.ALL.name)
            if (facetListsAdapter.canNotify()) {
                facetListsAdapter.notifyCategoriesChanged()
                facetListsAdapter.notifyFacetsChanged()
            }
        }

        searchBarHelper?.syncQueryFromViewModel()

        if (needsReload) {
            needsReload = false
            view?.post {
                refreshFragments()
            }
        }
    }

    /**
     * Returns the fragment in pager slot 0 if it has been created and is a ListingsFragment,
     * otherwise null.
     */
    private fun getViewModelFirstListings() =
        (viewPager?.adapter as? ObtainableFragmentPagerAdapter)?.getFragment(0) as? ListingsFragment

    /**
     * Falls back to index 0 when there is no pager.
     */
    private fun getCurrentListingsFragment(): ListingsFragment? {
        val index = viewPager?.currentItem
        return (viewPager?.adapter as? ObtainableFragmentPagerAdapter)?.getFragment(index ?: 0) as? ListingsFragment
    }

    /**
     * Collects every pager page that has been created and implements Refreshable. Missing or other
     * pages are skipped, so the list may be shorter than the page count.
     */
    private fun getRefreshableFragments(): List<Refreshable> {
        return mutableListOf<Refreshable>().also {
            (viewPager?.adapter as? ObtainableFragmentPagerAdapter)?.let {pagerAdapter ->
                (0 until pagerAdapter.count).forEach { index ->
                    it.addIfNotNull(pagerAdapter.getFragment(index) as? Refreshable)
                }
            }
        }
    }

    private fun refreshFragments() {
        getRefreshableFragments().forEach { it.refresh() }
    }

    /**
     * Shows or hides the map overlay. The map is added only while the view is attached and no map
     * exists yet, and it goes onto the back stack so that popBackStack removes it again, including
     * when the user presses back.
     */
    override fun setMapVisible(visible: Boolean) {
        // Make the menu item for opening the map be the inverse
        toolbar?.menu?.findItem(R.id.map)?.isVisible = !visible

        if (visible) {
            if (view?.isAttachedToWindow == true && !hasMapFragment()) {
                getCurrentListingsFragment()?.setMapMode(true)
                childFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.mapContainer, ListingsMapFragment.newInstance()).commit()
            }
        } else if (hasMapFragment()) {
            childFragmentManager.popBackStack()
        }

        // The delayed transition on contentView, or on viewPagerContainer when contentView is
        // absent, animates the layout changes of the next frame, including the tab visibility
        // change below.
        val transition = TransitionSet().addTransition(Fade().addTarget(2131428224))
                .addTransition(ChangeBounds().addTarget(R.id.contentView))
                .addTransition(TransitionSet().addTransition(ChangeBounds()).addTarget(R.id.viewPager))
                .setInterpolator(FastOutSlowInInterpolator())
        (contentView ?: viewPagerContainer)?.let { TransitionManager.beginDelayedTransition(it, transition) }

        tabs?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * The grid and refresh items show only in map mode, that is when isGridMode is false, and the
     * current page gets the same mode.
     */
    override fun updateMenuForMode(isGridMode: Boolean) {
        toolbar?.menu?.findItem(R.id.grid)?.isVisible = !isGridMode
        toolbar?.menu?.findItem(R.id.refreshMap)?.isVisible = !isGridMode
        getCurrentListingsFragment()?.setGridMode(isGridMode)
    }

    fun openEvent(event: Event) {
        activity?.let { openDetail(it, event) }
    }

    /**
     * An existing map always takes the refresh, and refreshMap is passed on to it. Without a map,
     * refreshAll refreshes every Refreshable page, while false refreshes only page 0.
     */
    fun refreshListingsOrMap(refreshAll: Boolean, refreshMap: Boolean = false) {
        if (getMapFragment() != null) {
            getMapFragment()?.refreshMap(refreshMap)
        } else if (refreshAll) {
            refreshFragments()
        } else {
            getViewModelFirstListings()?.refresh()
        }
    }

    /**
     * Off the first tab all three items are hidden. On it, map mode shows grid and refresh, and
     * grid mode shows the map item only when Play Services is available.
     */
    fun updateToolbarMenu(firstTabSelected: Boolean) {
        toolbar?.menu?.findItem(R.id.grid)?.isVisible = firstTabSelected && hasMapFragment()
        toolbar?.menu?.findItem(R.id.refreshMap)?.isVisible = firstTabSelected && hasMapFragment()
        toolbar?.menu?.findItem(R.id.map)?.isVisible = firstTabSelected && !hasMapFragment() && PlayServices.isAvailable()
    }

    /**
     * Results are acted on only when they are RESULT_OK. The final refresh covers both pickers,
     * and refreshMap is true only for a territory result, so a new territory also reloads the map.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == territoryRequestCode) {
                val extra = data?.getParcelableExtra<Territory>(TerritoryPickerFragment.key)
                if (extra != null) {
                    // The label updates even when the same territory comes back, and a territory
                    // without a name keeps the old text.
                    territorySelector?.text = extra.name ?: territorySelector?.text
                    // A real change clears all filters, which already triggers one refresh. It
                    // then tracks the change and sets needsReload, so every page reloads on the
                    // next state update.
                    if (extra != viewModel.territory) {
                        viewModel.territory = extra
                        onClearAllClicked()
                        analytics.snowplow.trackTerritoryChanged(extra)
                        needsReload = true
                    }
                }
            } else if (requestCode == dateRequestCode) {
                val from = data?.getSerializableExtra(DatePickerFragment.fromDateKey) as? Date
                val to = data?.getSerializableExtra(DatePickerFragment.toDateKey) as? Date

                // The dates are stored in the filters' form (the project keeps no territory date
                // range to clip them to).
                val pair = DatePickerPresenter.formatDateRange(from, to)

                viewModel.filters.fromDate = pair.first
                viewModel.filters.toDate = pair.second
                // Clearing both dates returns the preset to ALL, and any picked date makes it
                // CUSTOM. Both the filters and the local datePreset are updated so they stay in
                // step.
                if (from == null && to == null) {
                    viewModel.filters.datePresetFilter = DateFilter.ALL.name
                    datePreset = DateFilter.ALL
                } else {
                    viewModel.filters.datePresetFilter = DateFilter.CUSTOM.name
                    datePreset = DateFilter.CUSTOM
                }

                // The stored ISO dates are reformatted for the analytics label. A missing end date
                // reuses the start, so a single day gives a label like "X - X".
                val fromString = viewModel.filters.fromDate?.let {
                    DateUtil.instance.monthDayYearFormat().format(
                            DateUtil.instance.isoDateFormat().parse(it))
                }

                val endString = viewModel.filters.toDate?.let {
                    DateUtil.instance.monthDayYearFormat().format(
                            DateUtil.instance.isoDateFormat().parse(it))
                } ?: fromString

                // The filter is tracked only when a start date exists.
                if (fromString != null && endString != null) {
                    analytics.snowplow.trackFilterAdded(SnowplowUtil.Filter.Date("$fromString - $endString"))
                }

                needsReload = true
            }

            refreshListingsOrMap(true, refreshMap = requestCode == territoryRequestCode)
        }
    }

    /**
     * The target fragment receives the picked territory through onActivityResult. Screens of at
     * least sw600dp show the picker as a popover anchored to the selector, and smaller screens
     * replace the activity's container with it on the back stack.
     */
    override fun showTerritoryPicker() {
        val fragment = TerritoryPickerFragment()
        fragment.setTargetFragment(this, territoryRequestCode)
        if (isSw600Dp(context)) {
            activity?.let { fragment.showOnTabletFromAnchor(it, territorySelector) }
        } else {
            parentFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit()
        }
    }

    val isDrawerOpen: Boolean
        get() = drawerLayout?.isDrawerOpen(Gravity.START) ?: false

    /**
     * The drawer must be unlocked before opening, because LOCK_MODE_LOCKED_CLOSED would block
     * openDrawer. The listener in onViewCreated locks it again after it closes.
     */
    override fun setDrawerOpen(open: Boolean) {
        if (open) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            drawerLayout?.openDrawer(Gravity.START)
        } else {
            drawerLayout?.closeDrawer(Gravity.START)
        }
    }

    /**
     * Both ends default to today. A blank end date reuses the start calendar, so only a start date
     * opens the picker on a single day.
     */
    override fun showDatePicker(anchorView: View?) {
        val format = DateUtil.instance.isoDateFormat()
        val begin = Calendar.getInstance()
        if (viewModel.filters.fromDate.isNotNullOrBlank()) {
            begin.time = format.parse(viewModel.filters.fromDate)
        }
        var end = Calendar.getInstance()
        if (viewModel.filters.toDate.isNotNullOrBlank()) {
            end.time = format.parse(viewModel.filters.toDate)
        } else {
            end = begin
        }
        val fragment = DatePickerFragment.newInstance(begin, end)
        fragment.setTargetFragment(this, dateRequestCode)
        // On tablets the picker shows only when both the activity and an anchor view exist.
        // Otherwise the drawer is closed first, and the picker replaces the activity's container.
        if (isSw600Dp(activity)) {
            val activity = activity
            if (activity != null && anchorView != null) {
                fragment.showOnTabletFromAnchor(activity, anchorView, true, true)
            }
        } else {
            setDrawerOpen(false)
            parentFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit()
        }
    }

    /**
     * A map counts as shown exactly when a ListingsMapFragment sits in mapContainer. Many menu and
     * refresh decisions depend on this check.
     */
    fun getMapFragment() =
            (childFragmentManager.findFragmentById(R.id.mapContainer)) as? ListingsMapFragment

    fun hasMapFragment() = getMapFragment() != null

    /**
     * A sw600dp device held in portrait counts as a phone here, so it gets the phone adapter and
     * no tablet page effects.
     */
    val isTablet: Boolean
        get() = isDesktop(activity) || (isSw600Dp(activity) && !isTabletInPortrait(activity))

    /**
     * Fresh FilterItem and SelectedFacets objects drop every filter at once, including the query
     * and dates. Only the map or the first page is refreshed.
     */
    override fun onClearAllClicked() {
        viewModel.filters = FilterItem()
        viewModel.facetsPresenter.selectedFacets = SelectedFacets()

        refreshListingsOrMap(false)
    }

    /**
     * ALL clears both dates and always refreshes. Any other preset computes its range and
     * refreshes only when the formatted dates differ, so choosing the same preset again, or one
     * with an identical range, does nothing.
     */
    override fun onDateFilterChanged(dateFilter: DateFilter) {
        if (dateFilter == DateFilter.ALL) {
            viewModel.filters.fromDate = null
            viewModel.filters.toDate = null
            viewModel.filters.datePresetFilter = dateFilter.name
            refreshListingsOrMap(false)
        } else {
            val range = DatePickerPresenter.getDateRange(dateFilter)
            val pair = DatePickerPresenter.formatDateRange(range.first.time, range.second.time)
            val fromDate = pair.first
            val toDate = pair.second

            if (fromDate != viewModel.filters.fromDate ||
                    toDate != viewModel.filters.toDate) {
                viewModel.filters.fromDate = pair.first
                viewModel.filters.toDate = pair.second
                viewModel.filters.datePresetFilter = dateFilter.name
                refreshListingsOrMap(false)
            }
        }
    }

    override fun onDateRangeClicked(anchorView: View?) {
        showDatePicker(anchorView)
    }

    override fun onSelectedFacetsChanged(facets: SelectedFacets) {
        refreshListingsOrMap(false)
    }

    /**
     * Each time a filter group view is supplied, a new helper is built on it in closed-drawer mode
     * and replaces the previous one.
     */
    override fun onFilterGroupChanged(parent: ViewGroup) {
        createSearchBar(parent, false)
    }

    fun createSearchBar(containerView: ViewGroup, isDrawerOpen: Boolean) {
        searchBarHelper = SearchBarHelper(containerView, isDrawerOpen, this)
    }

    /**
     * The last page (the comp queue) animates the header, the bottom bar highlight and the status
     * bar to red, and every other page animates them to blue. The header background must be a
     * ColorDrawable for its current color to be read.
     */
    override fun onPageSelected(position: Int) {
        updateToolbarMenu(position == 0)
        toolbarContainer?.let { header ->
            val currentColor = (header.background as ColorDrawable).color
            val oldStatusBarColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity?.window?.statusBarColor ?: Color.BLACK else Color.BLACK
            val colorTo = if (position == (viewPager?.adapter?.count ?: 0) - 1) getColor(R.color.red_velvet_red) else getColor(R.color.goldstar_blue)

            val newStatusBarColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (position == (viewPager?.adapter?.count ?: 0) - 1) getColor(R.color.red_velvet_red_darker) else getColor(R.color.goldstar_blue_pressed)
            } else { Color.BLACK }

            ValueAnimator.ofObject(ArgbEvaluator(), currentColor, colorTo).apply {
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener {
                    toolbarContainer?.setBackgroundColor(it.animatedValue as Int)
                    (activity as? MainActivity)?.bottomNavigationBar()?.setActiveColor(it.animatedValue as Int)
                }
                start()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ValueAnimator.ofObject(ArgbEvaluator(), oldStatusBarColor, newStatusBarColor).apply {
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener {
                        activity?.window?.statusBarColor = it.animatedValue as Int
                    }
                    start()
                }
            }
        }

        // On tablets the filter list hides on pages after the first by moving three widths to the
        // left and fading out. The work is posted so the list's width has been measured.
        if (isTablet) {
            filtersRecyclerView?.post {
                if (position > 0) {
                    filtersRecyclerView?.let { it.translationX = -it.width.toFloat() * 3 }
                    filtersRecyclerView?.alpha = 0.0f
                } else {
                    filtersRecyclerView?.translationX = 0f
                    filtersRecyclerView?.alpha = 1.0f
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * While scrolling away from page 0, the list slides out at three times its width and fades:
     * offset 0.2 gives alpha 0.5 and a shift of 0.6 widths, and from offset 0.4 on, alpha is 0.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (isTablet) {
            filtersRecyclerView?.let {
                if (position > 0) {
                    it.translationX = 0f - it.width * 3
                } else {
                    it.translationX = 0f - (it.width * positionOffset) * 3
                    it.alpha = Math.max(1.0f - positionOffset * 2.5f, 0f)
                }
            }
        }
    }

    override fun onFiltersClicked() {
        setDrawerOpen(true)
    }

    /**
     * The query is also stored on the application object before only the map or the first page
     * refreshes.
     */
    override fun onSearchSubmitted() {
        GoldstarApplication.app.setSearchQuery(viewModel.filters.query)
        refreshListingsOrMap(false)
    }

    /**
     * Asks the page that is currently selected to show its first page.
     */
    override fun resetView() {
        getCurrentListingsFragment()?.showFirstPage()
    }

    override fun getNavigationViews(): List<View> {
        return listOfNotNull(toolbarContainer)
    }

    // Page 0 shows deals, the last page the comp queue, the pages between follow the nav links
    class ListingsPagerAdapter(fm: FragmentManager, private val navLinks: List<HALLink>) : ObtainableFragmentPagerAdapter(fm) {

        /**
         * With three nav links the count is 5: position 0 is deals, positions 1 to 3 map to links
         * 0 to 2, and position 4 is the comp queue.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> ListingsFragment.newInstance()
            count - 1 -> RedVelvetCompQueueFragment()
            else -> ListingsFragment.newInstance(navLinks[toLinkPosition(position)].href)
        }

        override fun getCount(): Int {
            return navLinks.size + 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> GoldstarApplication.app.getString(R.string.deals)
                count - 1 -> GoldstarApplication.app.getString(R.string.unlimited)
                else -> navLinks[toLinkPosition(position)].title ?: ""
            }
        }

        /**
         * POSITION_NONE tells the pager to rebuild every page when the data set changes, instead
         * of keeping the old fragments.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * Shifts a pager position past the leading deals page to its index in navLinks.
         */
        private fun toLinkPosition(position: Int) = position - 1

    }

    /**
     * Handles a special transition styling for viewPager pages on tablets.
     *
     * Alpha rises linearly from 0 at -0.4 to 1 at the center, falls linearly back to 0 at 0.4,
     * and is 0 outside that range.
     */
    inner class TabletPageTransformer : ViewPager.PageTransformer {

        /**
         * The cutoffs work out to -0.4, 0 and 0.4. For example, positions -0.2 and 0.2 both give
         * alpha 0.5 (2.5 × -0.2 + 1 and 1 - 2.5 × 0.2), and position 0 gives 1.
         */
        override fun transformPage(page: View, position: Float) {
            val lowerCutoff = -0.4f
            val centerCutoff = lowerCutoff + 0.4f
            val upperCutoff = 0.4f + centerCutoff
            if (position < lowerCutoff || position > upperCutoff) {
                page.alpha = 0f
            } else if (position >= lowerCutoff && position < centerCutoff) {
                page.alpha = Math.max(0f, 2.5f * position + 1f)
            } else if (position >= centerCutoff && position <= upperCutoff) {
                page.alpha = Math.min(1f, 1f - 2.5f * position)
            } else if (Math.abs(position - centerCutoff) < 0.001f) {
                page.alpha = 1f
            }
        }
    }

}
