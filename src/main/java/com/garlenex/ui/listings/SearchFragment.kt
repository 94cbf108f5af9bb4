/*
 * Drives a search screen shown inside a parent fragment. It shares a ListingsViewModel and a
 * TerritoryPickerViewModel scoped to that parent, so filters, territory and query outlive this
 * screen. Two flags are kept mutually exclusive: searchActive for the text query panel and
 * filtersOpen for the territory panel. Focus changes, button clicks and the back callback flip
 * these flags and then call updateViewVisibility, which animates the switch between the query
 * panel, the territory panel and the filter list. LiveData observers registered in onViewCreated
 * fill adapters and labels from both view models. Running a search reloads listings, pops this
 * fragment off the parent's back stack and then notifies the target or parent fragment.
 */
package com.garlenex.ui.listings

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpanCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.SnowplowUtil
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.ui.MainFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.clearTime
import com.garlenex.util.getColor
import com.garlenex.util.isCoarseLocationGrantedForFragment
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.postDelayedOnMainThread
import com.garlenex.util.askForCoarseLocationPermission
import com.garlenex.util.setOnDoneAction
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.datepicker.CalendarDialogFragment
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import java.util.TimeZone

class SearchFragment : GoldstarBaseFragment(R.layout.fragment_search), SearchFiltersAdapter.OnClickListener, RecentSearchAdapter.OnClickListener, TerritoryAdapter.OnItemClickListener, SearchSuggestionAdapter.OnClickListener {

    /**
     * Scoped to the parent fragment, so this screen reads and writes the same filters, territory
     * and listings as the screen that hosts it. The factory is only used when the parent has no
     * instance yet.
     */
    val listingsViewModel: ListingsViewModel by viewModels({ requireParentFragment() }) {
        ListingsViewModelFactory(app, repository, analytics)
    }
    /**
     * Also parent-scoped. It holds the territory list, location lookup results, loading state and
     * the territory text query.
     */
    val territoryViewModel: TerritoryPickerViewModel by viewModels({ requireParentFragment() }) {
        TerritoryPickerViewModelFactory(app, repository)
    }
    override val showsToolbar = true

    // The views of fragment_search, looked up in the current view; null while there is none.
    private val et_search get() = view?.findViewById<EditText>(R.id.et_search)
    private val til_search get() = view?.findViewById<TextInputLayout>(R.id.til_search)
    private val rv_filters get() = view?.findViewById<RecyclerView>(R.id.rv_filters)
    private val rv_recent_searches get() = view?.findViewById<RecyclerView>(R.id.rv_recent_searches)
    private val rv_territories get() = view?.findViewById<RecyclerView>(R.id.rv_territories)
    private val view_focus_holder get() = view?.findViewById<View>(R.id.view_focus_holder)
    private val et_territory_filter get() = view?.findViewById<EditText>(R.id.et_territory_filter)
    private val til_territory get() = view?.findViewById<TextInputLayout>(R.id.til_territory)
    private val fl_no_results get() = view?.findViewById<View>(R.id.fl_no_results)
    private val tv_no_results get() = view?.findViewById<TextView>(R.id.tv_no_results)
    private val fab_close_search get() = view?.findViewById<View>(R.id.fab_close_search)
    private val fab_close_search2 get() = view?.findViewById<View>(R.id.fab_close_search2)
    private val fab_clear_search get() = view?.findViewById<View>(R.id.fab_clear_search)
    private val fab_clear_search2 get() = view?.findViewById<Button>(R.id.fab_clear_search2)
    private val fab_search_submit get() = view?.findViewById<View>(R.id.fab_search_submit)
    private val tv_current_location get() = view?.findViewById<TextView>(R.id.tv_current_location)
    private val ll_filter_prompt get() = view?.findViewById<View>(R.id.ll_filter_prompt)
    private val fl_filters get() = view?.findViewById<View>(R.id.fl_filters)
    private val cl_search get() = view?.findViewById<View>(R.id.cl_search)
    private val il_label_location get() = view?.findViewById<View>(R.id.il_label_location)
    private val progress_bar get() = view?.findViewById<View>(R.id.progress_bar)
    private val btn_cancel_search get() = view?.findViewById<View>(R.id.btn_cancel_search)
    private val appbar_layout get() = view?.findViewById<AppBarLayout>(R.id.appbar_layout)
    /**
     * True while the query panel is open. setSearchActive and setFiltersOpen keep it from being
     * true at the same time as filtersOpen.
     */
    private var searchActive = false
    private var filtersOpen = false
    /**
     * Set while the animation from scheduleTransition is in flight, so a second call ends that
     * animation instead of starting another on top of it.
     */
    private var transitionRunning = false

    init {
        // The whole screen fades in over 150 ms while the toolbar slides in after a 50 ms delay.
        // It is set in init so it is in place before the fragment is added.
        enterTransition = TransitionSet()
            .addTransition(Fade().setDuration(150L))
            .addTransition(Slide().apply { addTarget(R.id.toolbar) }.setStartDelay(50L))
            .setInterpolator(FastOutSlowInInterpolator())
    }

    /**
     * Mark the search as active. Opening the search closes the filters.
     */
    fun setSearchActive(active: Boolean) {
        // Opening the query calls setFiltersOpen(false) to keep the two flags exclusive. That call
        // cannot call back into this method, because it only does so when its argument is true.
        this.searchActive = active
        if (this.filtersOpen && active) {
            setFiltersOpen(false)
        }

        // The callback only intercepts back presses while a panel is open. With both flags false,
        // back falls through to normal navigation.
        backPressedCallback.isEnabled = searchActive || filtersOpen
    }

    /**
     * Starts disabled. A back press closes the query panel first, otherwise the territory panel,
     * then redraws the layout.
     */
    override val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                isSearchActive() -> {
                    setSearchActive(false)
                    updateViewVisibility()
                }
                isFiltersOpen() -> {
                    setFiltersOpen(false)
                    updateViewVisibility()
                }
            }
        }
    }

    /**
     * Mark the filters as open or not. Opening the filters closes the search.
     */
    fun setFiltersOpen(open: Boolean) {
        this.filtersOpen = open
        // Mirror of setSearchActive. Opening the territory panel clears searchActive, and closing
        // it leaves searchActive alone.
        if (this.searchActive && open) {
            setSearchActive(false)
        }

        backPressedCallback.isEnabled = filtersOpen || searchActive
    }

    override fun onCategoryClick() {
        // Flips the expanded state held in the parent-scoped view model, so the state survives
        // this view being recreated.
        listingsViewModel.categoriesExpanded = !listingsViewModel.categoriesExpanded
    }

    override fun onDateClick() {
        // The picker range runs from the 1st of the current month to the 1st of the same month two
        // years later, both in UTC. For example, in June of year Y it spans June 1 of Y to June 1
        // of Y+2. Only the date fields are set, so the time of day stays the current one.
        val startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), 1)
        }
        val endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(get(Calendar.YEAR) + 2, get(Calendar.MONTH), 1)
        }
        // Reopens the picker on the already chosen custom range. A custom range that lacks either
        // end, or no custom range at all, gives no preselection.
        val currentSelection = (listingsViewModel.selectedFacets
                .firstOrNull { it is FilterItem.Facet.Date.Custom } as? FilterItem.Facet.Date.Custom)
                ?.let { date ->
                    val start = date.startDate
                    val end = date.endDate
                    if (start != null && end != null) {
                        androidx.core.util.Pair(start.timeInMillis, end.timeInMillis)
                    } else null
                }

        // Passes the computed range as epoch milliseconds, a dialog theme and the optional
        // preselection.
        val datePicker = CalendarDialogFragment.newInstance(
                startDate.timeInMillis,
                endDate.timeInMillis,
                R.style.ThemeOverlay_AppCompat_Dialog_Alert,
                currentSelection)
        datePicker.setSelectionListener { selection ->
            val start = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                // A missing end of the selection falls back to the current time. clearTime runs
                // while the calendar is still in UTC, and only afterwards is the zone switched to
                // the device default. Changing a Calendar's zone keeps the same instant.
                timeInMillis = selection.first ?: timeInMillis
                clearTime()
                timeZone = TimeZone.getDefault()
            }
            val end = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                timeInMillis = selection.second ?: timeInMillis
                clearTime()
                timeZone = TimeZone.getDefault()
            }
            // The range goes to the filter adapter, so its date row shows the choice at once, and
            // to the view model as an active filter.
            val date = FilterItem.Facet.Date.Custom(start, end)

            (rv_filters?.adapter as? SearchFiltersAdapter)?.also {
                it.selectedDate = date
                it.notifyDataSetChanged()
            }
            listingsViewModel.addFilter(date)
        }

        // Shown through the parent's fragment manager under the tag calendar.
        datePicker.show(parentFragmentManager, "calendar")
        view?.apply {
            // The toggle is looked up in a posted block because show commits the dialog
            // asynchronously, so its view does not exist yet at this point.
            post {
                // Hide the input mode toggle of the date picker
                val selectButton = datePicker.view?.findViewById<View?>(R.id.mtrl_picker_header_toggle)
                selectButton?.visibility = View.GONE
                if (selectButton == null || selectButton.visibility == View.VISIBLE) {
                    // The toggle may not be there yet, so try again a bit later
                    this@SearchFragment.view?.let { fragmentView ->
                        fragmentView.postDelayedOnMainThread(500L) {
                            val hackyButton = datePicker.view?.findViewById<View?>(R.id.mtrl_picker_header_toggle)
                            hackyButton?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun onNeighborhoodClick() {
        listingsViewModel.neighborhoodsExpanded = !listingsViewModel.neighborhoodsExpanded
    }

    override fun onVenueClick() {
        listingsViewModel.venuesExpanded = !listingsViewModel.venuesExpanded
    }

    /**
     * Territory picked on this screen but not necessarily applied yet. It is seeded from the first
     * territory the view model reports, and applySelectedTerritory pushes it to the view models.
     */
    var selectedTerritory: Territory? = null

    override val isDismissalAllowed = false

    /**
     * Does nothing when no territory has been picked. Otherwise it sets the territory on both view
     * models, then reloads the filter preview and the listings, passing true to loadListings as
     * runSearch does.
     */
    fun applySelectedTerritory() {
        selectedTerritory?.also {
            listingsViewModel.territory.value = it
            territoryViewModel.selectedTerritory.value = it
            listingsViewModel.loadFilteredPreview()
            listingsViewModel.loadListings(true)
        }
    }

    fun setTransitionRunning(isRunning: Boolean) {
        transitionRunning = isRunning
    }

    fun scheduleTransition() {
        // A call made while an animation runs ends that animation, jumping it to its final state,
        // and starts no new one. The visibility changes that follow such a call therefore apply
        // without animation.
        if (transitionRunning) {
            (view as? ViewGroup)?.also { viewGroup ->
                TransitionManager.endTransitions(viewGroup)
            }
            return
        }
        view?.apply {
            // Skipped before the first layout, so the initial state set from onViewCreated appears
            // without animating.
            if (isLaidOut) {
                (this as? ViewGroup)?.also { viewGroup ->
                    setTransitionRunning(true)
                    // The query panel and filter list slide from the top, the territory prompt and
                    // results slide from the end, and everything also fades and animates bounds
                    // changes.
                    val transitionSearch = TransitionSet()
                        .addTransition(TransitionSet()
                                .addTransition(Slide(Gravity.TOP))
                                .addTarget(R.id.cl_search)
                                .addTarget(R.id.rv_filters))
                        .addTransition(TransitionSet()
                                .addTransition(Slide(Gravity.END))
                                .addTarget(R.id.ll_filter_prompt)
                                .addTarget(R.id.frag_search_results))
                        .addTransition(Fade())
                        .addTransition(ChangeBounds())
                        .setInterpolator(FastOutSlowInInterpolator())
                        .addListener(object : TransitionListenerAdapter() {
                            // Both the end and the cancel callbacks clear the flag, so a cancelled
                            // animation never blocks later ones.
                            override fun onTransitionEnd(transition: Transition) {
                                super.onTransitionEnd(transition)
                                setTransitionRunning(false)
                            }

                            override fun onTransitionCancel(transition: Transition) {
                                super.onTransitionCancel(transition)
                                setTransitionRunning(false)
                            }
                        })
                    // beginDelayedTransition records the current layout now and animates to
                    // whatever changes before the next frame. That is why updateViewVisibility
                    // calls this before it sets any visibility.
                    TransitionManager.beginDelayedTransition(viewGroup, transitionSearch)
                }
            }
        }
    }

    /**
     * Alternate view visibility between the filter inputs and the text results.
     */
    fun updateViewVisibility() {
        // Animate the following visibility changes
        scheduleTransition()

        // Example: with searchActive true and filtersOpen false, the query panel and its close
        // button show, the territory prompt and its close button hide, and the filter list hides.
        cl_search?.visibility = if (searchActive) View.VISIBLE else View.GONE
        fab_close_search?.visibility = if (searchActive) View.VISIBLE else View.GONE
        ll_filter_prompt?.visibility = if (filtersOpen) View.VISIBLE else View.GONE
        fab_close_search2?.visibility = if (filtersOpen) View.VISIBLE else View.GONE
        setFilterViewVisible(!searchActive && !filtersOpen)

        // The window resizes for the keyboard while either panel is open, and only pans when both
        // panels are closed.
        var flags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        if (!searchActive && !filtersOpen) {
            flags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        }
        activity?.window?.setSoftInputMode(flags)
    }

    /**
     * Shows or hides the search filter views.
     */
    fun setFilterViewVisible(visible: Boolean) {
        rv_filters?.visibility = if (visible) View.VISIBLE else View.GONE
        fl_filters?.visibility = if (visible) View.VISIBLE else View.GONE
        fab_clear_search?.visibility = if (visible) View.VISIBLE else View.GONE
        fab_search_submit?.visibility = if (visible) View.VISIBLE else View.GONE
        // Returning to the filter list hides the keyboard and then parks focus on the holder view,
        // so neither text field keeps focus.
        if (visible) {
            hideKeyboardThen {
                view_focus_holder?.requestFocus()
            }
        }
    }

    fun isSearchActive() = searchActive

    fun isFiltersOpen() = filtersOpen

    fun requestLocation() {
        // Without coarse location permission it asks for it, and onRequestPermissionsResult calls
        // back here once the permission is granted. A territory found by location arrives later
        // through the locatedTerritory observer.
        if (isCoarseLocationGrantedForFragment()) {
            territoryViewModel.loadTerritoryByLocation()
        } else {
            askForCoarseLocationPermission()
        }
    }

    override fun onFacetChanged(facet: FilterItem.Facet, isSelected: Boolean) {
        if (isSelected) {
            // Maps the facet kind to an analytics filter. Kinds without a mapping, such as
            // SearchQuery, go untracked but are still added as filters.
            val filter = when (facet) {
                is FilterItem.Facet.Category -> SnowplowUtil.Filter.Category(facet.name)
                is FilterItem.Facet.Date -> SnowplowUtil.Filter.Date(facet.name)
                is FilterItem.Facet.Venue -> SnowplowUtil.Filter.Venue(facet.name)
                is FilterItem.Facet.Price -> SnowplowUtil.Filter.Price(facet.name)
                is FilterItem.Facet.Neighborhood -> SnowplowUtil.Filter.Neighborhood(facet.name)
                else -> null
            }
            filter?.also { analytics.snowplow.trackFilterAdded(it) }
            listingsViewModel.addFilter(facet)
        } else {
            // Deselecting only removes the filter and is not tracked.
            listingsViewModel.removeFilter(facet)
        }
    }

    /*******************************************************
     *                                                     *
     *           Perform the search using inputs           *
     *                                                     *
     *
     ********************************************************/
    fun runSearch() {
        // Toss out current listings and replace with filtered result
        listingsViewModel.loadListings(true)
        // Passing true makes dismissSearch notify the screen behind.
        dismissSearch(true)
    }

    fun dismissSearch(notify: Boolean) {
        // The pop runs synchronously, so this fragment has left the back stack before the target
        // is notified.
        parentFragmentManager.popBackStackImmediate()
        if (notify) {
            // A HomeFragment target gets setPendingNotify(true). A ListingsFragment target gets
            // nothing here. Any other target, or none, makes the parent MainFragment call
            // showHomeOrListings.
            if (targetFragment is HomeFragment) {
                (targetFragment as? HomeFragment)
                    ?.apply { setPendingNotify(true) }
            }
            else if (targetFragment !is ListingsFragment) {
                (parentFragment as? MainFragment)?.showHomeOrListings()
            }
        }
    }

    /*******************************************************
     *                                                     *
     *               Recent search handling               *
     *                                                     *
     *
     ********************************************************/
    override fun onClearRecentSearches() {
        listingsViewModel.clearRecentSearches()
    }

    /**
     * Picking a recent search makes it the query filter and runs the search at once.
     */
    override fun onSearchSelected(query: String) {
        analytics.snowplow.trackRecentlySearchedClick()
        listingsViewModel.addFilter(FilterItem.Facet.SearchQuery(query))
        runSearch()
    }

    override fun submitSearch() {
        // An empty or blank query is neither tracked nor searched, but the keyboard is hidden in
        // every case.
        if (et_search?.text.isNotNullOrBlank()) {
            analytics.snowplow.trackSearch(et_search?.text.toString())
            listingsViewModel.addFilter(FilterItem.Facet.SearchQuery(et_search?.text.toString()))
            runSearch()
        }
        hideKeyboardThen()
    }

    override fun onDestroy() {
        // Tells the target fragment it was destroyed when that target is a HomeFragment or a
        // ListingsFragment. A target of any other type, or none, is not told.
        super.onDestroy()
        (targetFragment as? HomeFragment)?.onChildFragmentDestroyed()
        (targetFragment as? ListingsFragment)?.onChildFragmentDestroyed()
    }

    /*******************************************************
     *                                                     *
     *                  Lifecycle things                   *
     *                                                     *
     ********************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the host activity to analytics each time the fragment is created.
        analytics.attachActivity(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the scroll listener added in onViewCreated, which adds a new one for each new
        // view.
        hideKeyboardThen()
        rv_recent_searches?.clearOnScrollListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the typed query in the parent-scoped view model, which outlives this view.
        // onViewCreated puts it back into the field.
        listingsViewModel.searchQuery = et_search?.text?.toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the filter list gets its adapter here. The recent-search and territory lists
        // receive new adapters from the observers below.
        rv_filters?.layoutManager = LinearLayoutManager(context)
        rv_filters?.adapter = SearchFiltersAdapter(this)
        rv_recent_searches?.layoutManager = LinearLayoutManager(context)
        rv_territories?.layoutManager = LinearLayoutManager(context)

        // Set up edit text behaviour
        et_search?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Gaining focus opens the query panel. Losing focus leaves the panel open and only
                // removes the clear icon.
                setSearchActive(true)
                updateViewVisibility()
            }
            if (hasFocus) {
                til_search?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
            } else til_search?.endIconMode = TextInputLayout.END_ICON_NONE
        }
        et_search?.setOnDoneAction {
            it.hideKeyboardThen {
                view_focus_holder?.requestFocus()
            }
            submitSearch()
        }
        et_search?.addTextChangedListener(object: android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change asks for suggestions, including the empty text left after
                // clearing.
                listingsViewModel.loadSearchSuggestions(s.toString())
            }
        })

        // Set up button behaviour
        fab_clear_search?.setOnClickListener {
            // Clears the text and every filter, and resets the adapter's date to Anytime. The
            // panels close only after the keyboard is hidden.
            et_search?.setText("")
            listingsViewModel.clearFilters()
            (rv_filters?.adapter as? SearchFiltersAdapter)?.selectedDate = FilterItem.Facet.Date.Anytime()
            hideKeyboardThen {
                setFiltersOpen(false)
                setSearchActive(false)
                updateViewVisibility()
            }
        }
        fab_search_submit?.setOnClickListener {
            // When a panel is open, the submit button only closes it. With both panels closed, it
            // applies the picked territory and leaves without notifying the screen behind.
            if (filtersOpen || searchActive) {
                setFiltersOpen(false)
                setSearchActive(false)
                hideKeyboardThen {
                    view_focus_holder?.requestFocus()
                }
                updateViewVisibility()
            } else {
                applySelectedTerritory()
                dismissSearch(false)
            }
        }
        fab_clear_search2?.setOnClickListener {
            // Removes the query filter by passing a SearchQuery with empty text, then runs the
            // search.
            listingsViewModel.removeFilter(FilterItem.Facet.SearchQuery(""))
            runSearch()
        }
        til_search?.setEndIconOnClickListener {
            // Clearing through the end icon also drops the stored query and refreshes the preview.
            // btn_cancel_search, by contrast, only clears the text and tracks the action.
            et_search?.text = null
            listingsViewModel.searchQuery = null
            listingsViewModel.loadFilteredPreview()
        }
        fab_close_search?.setOnClickListener {
            // Focus moves to the holder so the query field loses it, which lets its focus listener
            // fire again on the next tap.
            et_search?.text = null
            view_focus_holder?.requestFocus()
            setSearchActive(false)
            updateViewVisibility()
        }
        fab_close_search2?.setOnClickListener {
            // Same pattern for the territory panel: clear its text, drop focus, close the panel.
            et_territory_filter?.text = null
            view_focus_holder?.requestFocus()
            setFiltersOpen(false)
            updateViewVisibility()
        }
        tv_current_location?.setOnClickListener { v ->
            requestLocation()
        }

        // Set up location filter input
        et_territory_filter?.addTextChangedListener(object: android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The location label shows only while the territory filter is empty or blank.
                il_label_location?.run {
                    visibility = if (s.isNullOrBlank()) View.VISIBLE else View.GONE
                }
                // The raw text becomes the territory query, or null when there is no text.
                territoryViewModel.query = s?.toString()
            }
        })
        et_territory_filter?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focusing the territory field opens the territory panel, which also closes the
                // query panel.
                setFiltersOpen(true)
                updateViewVisibility()
            }
            if (hasFocus) {
                til_territory?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
            } else til_territory?.endIconMode = TextInputLayout.END_ICON_NONE
            // Every focus change, gained or lost, is also reported to the territory view model.
            territoryViewModel.onFocusChange(v, hasFocus)
        }
        et_territory_filter?.setOnEditorActionListener { v, actionId, event ->
            v.hideKeyboardThen {
                view_focus_holder?.requestFocus()
            }
            // Any editor action only hides the keyboard and moves focus, and returning true
            // consumes the action.
            true
        }
        btn_cancel_search?.setOnClickListener {
            et_search?.text = null
            analytics.snowplow.trackSearchCleared()
        }

        // Hide the keyboard while the results are scrolled
        rv_recent_searches?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only vertical scrolling hides the keyboard.
                if (dy != 0) {
                    hideKeyboardThen()
                }
            }
        })

        // On a fresh creation the focus reset is posted so it runs after the view is attached. It
        // is skipped when the view is restored from saved state.
        if (savedInstanceState == null) {
            view.post {
                restoreSearchFocus()
            }
        }

        // Each new territory list replaces the adapter, and null lists are ignored.
        territoryViewModel.territoryItems.observe(viewLifecycleOwner, Observer { list ->
            list ?: return@Observer

            rv_territories?.adapter = TerritoryAdapter(list, this)
        })
        territoryViewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            progress_bar?.visibility = if (isLoading == true) View.VISIBLE else View.GONE
        })
        territoryViewModel.locationError.observe(viewLifecycleOwner, Observer { t ->
            t ?: return@Observer

            // Any non-null location error turns the current-location label into the retry text.
            tv_current_location?.setText(R.string.label_retry_get_ny)
        })
        // A territory found by location goes through onItemClick, exactly as if it had been picked
        // from the list.
        territoryViewModel.locatedTerritory.observe(viewLifecycleOwner, Observer { territory ->
            territory?.let { onItemClick(it, null) }
        })
        // Territories are loaded only when the shared view model lacks them, so reopening this
        // screen reuses them.
        if (territoryViewModel.isTerritoryItemsMissing()) {
            territoryViewModel.loadTerritories()
        }


        listingsViewModel.territory.observe(viewLifecycleOwner, Observer { territory ->
            territory ?: return@Observer
            // The current territory's name becomes the hint, set in the italic font. A null or
            // empty name gets no span.
            et_territory_filter?.hint = SpannableStringBuilder(territory.name).apply {
                val length = territory.name?.length ?: 0
                if (length > 0) {
                    setSpan(TypefaceSpanCompat(
                        ResourcesCompat.getFont(view.context, R.font.qanelas_italic)
                    ), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            // Only the first territory seen seeds selectedTerritory, so a pick made here is not
            // overwritten by later updates.
            if (selectedTerritory == null) {
                selectedTerritory = territory
            }
        })

        listingsViewModel.filteredPreview.observe(viewLifecycleOwner, Observer { result ->
            result ?: return@Observer
            // The total count selects the plural form and also fills in the number shown. With a
            // count of 0 the button is disabled.
            fab_clear_search2?.text = resources.getQuantityString(R.plurals.label_show_t_events, result.totalCount, result.totalCount)
            (rv_filters?.adapter as? SearchFiltersAdapter)?.apply {
                submitList(result.potentialFilters)
                notifyDataSetChanged()
            }
            fab_clear_search2?.apply {
                isEnabled = result.totalCount > 0
            }
        })

        listingsViewModel.searchResultState.observe(viewLifecycleOwner, Observer { state ->
            state ?: return@Observer
            // Each state switches the shared list between recent searches, suggestions and the
            // no-results panel.
            when (state) {
                SearchResultViewState.NO_RESULTS -> {
                    rv_recent_searches?.visibility = View.GONE
                    fl_no_results?.visibility = View.VISIBLE
                    // The message is filled with the typed query and the territory name, each
                    // falling back to empty text.
                    val rawText = getString(R.string.empty_filters_message, et_search?.text?.toString() ?: "", listingsViewModel.territory.value?.name ?: "")
                    val message = SpannableStringBuilder(rawText)
                    // Colours the text from the first to the last double quote, inclusive. For No
                    // results for "abc", start is 15 and end is 20, so the span covers "abc" with
                    // its quotes. With no quote nothing is coloured, and a single quote colours
                    // only itself.
                    val start = message.indexOf('\"')
                    val end = message.lastIndexOf('\"') + 1
                    if (start > -1 && end > start) {
                        message.setSpan(
                                ForegroundColorSpan(getColor(R.color.colorSecondaryDark)),
                                start, end,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    tv_no_results?.text = message
                }
                SearchResultViewState.RECENT_SEARCHES -> {
                    rv_recent_searches?.visibility = View.VISIBLE
                    fl_no_results?.visibility = View.GONE
                    // A fresh adapter is built from the current list, or from an empty list when
                    // none has arrived.
                    rv_recent_searches?.adapter = RecentSearchAdapter(listingsViewModel.recentSearches.value
                            ?: listOf(), this@SearchFragment)
                }
                SearchResultViewState.SEARCH_SUGGESTIONS -> {
                    rv_recent_searches?.visibility = View.VISIBLE
                    fl_no_results?.visibility = View.GONE
                    rv_recent_searches?.adapter = SearchSuggestionAdapter(listingsViewModel.searchSuggestions.value
                        ?: listOf(), this@SearchFragment)
                }
                else -> Unit
            }
        })

        listingsViewModel.recentSearches.observe(viewLifecycleOwner, Observer { list ->
            if ((list != null) &&(listingsViewModel.searchResultState.value == SearchResultViewState.RECENT_SEARCHES)) {
                // Rebuilds the adapter only while recent searches are the shown state, so a late
                // update never replaces the suggestions.
                rv_recent_searches?.adapter = RecentSearchAdapter(list, this@SearchFragment)
            }
        })

        listingsViewModel.searchSuggestions.observe(viewLifecycleOwner, Observer { list ->
            if ((list != null) &&(listingsViewModel.searchResultState.value == SearchResultViewState.SEARCH_SUGGESTIONS)) {
                // Same guard for suggestions, which are shown only in the SEARCH_SUGGESTIONS
                // state.
                rv_recent_searches?.adapter = SearchSuggestionAdapter(list, this@SearchFragment)
            }
        })

        // Initialize starting state
        et_search?.setText(listingsViewModel.searchQuery)
        // Lays the panels out from the current flags. On a new view this is not animated, because
        // scheduleTransition skips views that have not been laid out.
        updateViewVisibility()
    }

    override fun onSuggestionClicked(suggestion: SearchSuggestionItem) {
        // Logs the typed text as a search query before the suggestion is handled by its kind.
        listingsViewModel.logSearchQuery(et_search?.text?.toString())
        var suggestionType: SnowplowUtil.SearchSuggestion? = null
        if (suggestion is SearchSuggestionItem.Item.Event) {
            suggestionType = SnowplowUtil.SearchSuggestion.Events
            // An event suggestion opens the event only when it has a positive count or a non-blank
            // id.
            if (suggestion.count > 0 || suggestion.eventId.isNotNullOrBlank()) {
                val event = com.garlenex.model.rest.bean.Event(
                    id = suggestion.count,
                    self = HALLink(suggestion.eventId)
                )
                (parentFragment as? MainFragment)?.showEvent(event)
            }
        } else if (suggestion is SearchSuggestionItem.Item.Category) {
            suggestionType = SnowplowUtil.SearchSuggestion.Categories
            // Builds the category link from the repository's base URL, so category id 42 yields
            // the base followed by /categories/42.
            val href = repository.getBaseUrl() + "/categories/" + suggestion.categoryId
            listingsViewModel.loadDeepLinkedCategory(href)
        } else if (suggestion is SearchSuggestionItem.Item.Location) {
            suggestionType = SnowplowUtil.SearchSuggestion.Territories
            // A location suggestion changes territory through the same path as a list pick, then
            // clears the query text.
            onItemClick(suggestion.territory, null)
            et_search?.text = null
        } else if (suggestion is SearchSuggestionItem.Item.Venue) {
            suggestionType = SnowplowUtil.SearchSuggestion.Venues
            // Venue suggestions open only for a positive id, using a Venue that carries nothing
            // but that id.
            if (suggestion.venueId > 0) {
                val venue = Venue(
                        id = suggestion.venueId
                )
                VenueFragment.newInstanceForVenue(venue).showFilterDialog(activity?.supportFragmentManager)
            }
        }
        // Tracks the click once for each of the four handled kinds. Any other kind leaves
        // suggestionType null and is not tracked.
        suggestionType?.let { analytics.snowplow.trackRecommendationClick(it) }
    }

    override fun onItemClick(item: Territory?, postalCode: PostalCode?) {
        // A null territory is ignored, and postalCode is not used here.
        item ?: return
        analytics.snowplow.trackTerritoryChanged(item)
        // The territory is saved, kept as the pick and set on both view models before the panels
        // close.
        repository.saveTerritory(item)
        selectedTerritory = item
        listingsViewModel.territory.value = item
        territoryViewModel.selectedTerritory.value = item

        setFiltersOpen(false)
        setSearchActive(false)

        // Changing territory wipes every filter and reloads the preview for the new territory.
        listingsViewModel.clearFilters()
        listingsViewModel.loadFilteredPreview()
        updateViewVisibility()
        et_territory_filter?.hideKeyboardThen {
            et_territory_filter?.text = null
            view_focus_holder?.requestFocus()
        }
        // A non-blank query gets its suggestions reloaded right after the territory change.
        if (et_search?.text.isNotNullOrBlank()) {
            listingsViewModel.loadSearchSuggestions(et_search?.text.toString())
        }

        // Posted so the scroll runs after the layout changes made above.
        view?.post {
            scrollListToTop()
        }
    }

    /**
     * Resets focus and closes any open panel. It is run once, posted after a fresh view creation.
     */
    private fun restoreSearchFocus() {
        view_focus_holder?.requestFocus()
        if (searchActive || filtersOpen) {
            setSearchActive(false)
            setFiltersOpen(false)
            updateViewVisibility()
        }
    }

    private fun scrollListToTop() {
        rv_filters?.scrollToPosition(0)
        // The app bar is expanded without animation only after the scroll has been applied.
        rv_filters?.post {
            appbar_layout?.setExpanded(true, false)
        }
        // Hides the territory close button directly, without touching filtersOpen.
        fab_close_search2?.visibility = View.GONE
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Clear out the old search text when there is no saved query
        if (listingsViewModel.searchQuery.isNullOrBlank()) {
            et_search?.text = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and requestCode is not. A grant retries
        // requestLocation, which now finds the permission and loads the territory. A denial or an
        // empty array does nothing.
        grantResults.firstOrNull()?.also { r ->
            if (r == PackageManager.PERMISSION_GRANTED) {
                requestLocation()
            }
        }
    }
}
