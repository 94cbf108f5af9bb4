/*
 * Shows listings in a staggered grid whose data comes from a ListingsViewModel, usually shared
 * through the parent fragment. onViewCreated wires the views, observes the view model's territory,
 * listing state and error, and then asks it to load if needed. User actions such as refresh,
 * filter changes, load more and the empty-state button call back into the view model, and its new
 * state reaches the grid through those observers. A scroll listener sums vertical movement and
 * shows a scroll-to-top button once the list passes a threshold. A private loading flag, changed
 * only through setLoading, keeps the pull-to-refresh spinner and that button in step.
 */
package com.garlenex.ui.listings

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.ui.MainActivity
import com.garlenex.ui.MainFragment
import com.garlenex.ui.custom.FixedStaggeredGridLayoutManager
import com.garlenex.ui.custom.pulltorefresh.LottieSwipeRefreshLayout
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isSw600Dp
import com.garlenex.util.getScreenWidth
import com.garlenex.util.commitFragment
import com.garlenex.util.scrollRecyclerToStart
import com.garlenex.util.setIgnoreInsets
import com.google.android.material.card.MaterialCardView
import kotlin.math.max
import kotlinx.coroutines.launch

class ListingsFragment : GoldstarBaseFragment(R.layout.fragment_listings), ListingsAdapter.OnClickListener, ListingsAdapter.OnMoreListener, Refreshable {

    companion object {
        // Older listings host (ListingsParentFragment): its pages, the deals page and one page a
        // nav link
        private const val hrefKey = "href"

        /**
         * A null href leaves the argument null, so the view model is then taken from the parent
         * fragment.
         */
        fun newInstance(href: String? = null) = ListingsFragment().apply {
            arguments = Bundle().apply { putString(hrefKey, href) }
        }
    }

    /** The nav link this page lists (newInstance), else null. */
    private val href: String? get() = arguments?.getString(hrefKey)

    private var endReached = false

    /**
     * The ViewModel is owned by the parent fragment, so it survives this view being rebuilt and is
     * shared with other fragments that use the same parent as owner. A nav link's page lists on
     * its own.
     */
    val viewModel: ListingsViewModel by viewModels(
            ownerProducer = { if (href == null) requireParentFragment() else this },
            factoryProducer = { ListingsViewModelFactory(app, repository, analytics) }
    )

    override val isDismissalAllowed get() = endReached

    /**
     * Each filter change reloads with true, as refreshListings does, so the list is fetched again
     * for the new filters.
     */
    override fun removeFilter(filter: FilterItem.Facet) {
        viewModel.removeFilter(filter)
        viewModel.loadListings(true)
    }

    override fun onEventClick(event: Event) {
        (parentFragment as? MainFragment)?.showEvent(event)
    }

    /**
     * Called by the adapter to load further items; it passes false, unlike the reloads elsewhere
     * in this class.
     */
    override fun onLoadMore() {
        viewModel.loadListings(false)
    }

    override fun onEmptyButtonClick() {
        viewModel.clearFilters()
        viewModel.loadListings(true)
        analytics.snowplow.flushEvents()
    }

    /**
     * Tracking runs in a coroutine tied to the view's lifecycle, while the link is handled at once
     * without waiting for it.
     */
    override fun onPromoClick(promo: PromoCard, position: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            SegmentHelper().trackPromotionClicked(promo, source = "DISCOVER", territory = viewModel.findTtgTerritory(), index = position)
        }
        (activity as? MainActivity)?.handleLink(promo.ctaPath)
    }

    private val scrollListener = OnScrollListener()

    /**
     * Keeps a running total of vertical scroll and toggles the button only when that total crosses
     * the threshold. With a threshold of 1800 px, a total of 1700 plus dy 200 gives 1900, so the
     * button shows; a later dy of -150 gives 1750 and hides it.
     */
    inner class OnScrollListener: RecyclerView.OnScrollListener() {

        // Computed once, on first use: the fragment view's height, or 2000 dp when there is no
        // view or its height is zero.
        private val threshold by lazy {
            view?.height?.let { if (it != 0) it else dpToPx(2000)
            } ?: dpToPx(2000)
        }

        private var scrolledDistance = 0
        private var atTop = true

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val wasAtTop = atTop
            // Clamped at zero so upward movement past the start cannot build up a negative total.
            scrolledDistance = Math.max(scrolledDistance + dy, 0)
            atTop = scrolledDistance < threshold

            if (wasAtTop && !atTop) {
                setButtonVisible(true)
            } else if (!wasAtTop && atTop) {
                setButtonVisible(false)
            }
        }

        // Leaves atTop as it is, so a button already shown hides on the next scroll event, when
        // the total compares below the threshold again.
        fun setScrolledDistance(distance: Int) {
            scrolledDistance = distance
        }
    }

    /**
     * Resets the scroll total and hides the empty state, so a refresh starts with the list shown
     * and the button logic counting from the top.
     */
    fun refreshListings() {
        setLoading(true)
        viewModel.loadListings(true)
        scrollListener.setScrolledDistance(0)
        setEmptyState(false)
    }

    fun isLoading() = loading

    override fun refresh() = refreshListings()

    // Older listings host (ListingsParentFragment): its map shows over this list (map mode) or
    // not (grid mode); with the map, the list's own sort and map buttons are hidden
    fun setMapMode(mapMode: Boolean) {
        (view?.findViewById<RecyclerView>(R.id.list)?.adapter as? ListingsAdapter)?.sortMapHidden = mapMode
    }

    /**
     * Grid mode is the opposite of map mode, so the adapter's sort and map controls are hidden
     * only outside grid mode.
     */
    fun setGridMode(gridMode: Boolean) = setMapMode(!gridMode)

    /** Back to the start of the list, as the scroll-to-top button does. */
    fun showFirstPage() {
        view?.findViewById<RecyclerView>(R.id.list)?.run { scrollRecyclerToStart() }
        scrollListener.setScrolledDistance(0)
    }

    override fun onSortClick() {
        SortPickerFragment().show(parentFragmentManager, "sort")
    }

    override fun onMapClick() {
        parentFragmentManager.commitFragment(MapFragment(), MainFragment.containerId)
    }

    /**
     * The listener is a fragment field that onViewCreated adds to each new list, so it is removed
     * here when the view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.list)?.removeOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.listingsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setIgnoreInsets()

        view.findViewById<LottieSwipeRefreshLayout>(R.id.refresher)?.setIgnoreInsets()
        view.findViewById<FrameLayout>(R.id.container)?.applyBottomInsets()

        view.findViewById<ImageView>(R.id.btn_filters)?.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        view.findViewById<MaterialCardView>(R.id.search_bar)?.setOnClickListener {

            // The search bar is left out of the fade, so it stays while the rest of this page
            // fades as search opens; onChildFragmentDestroyed clears this transition.
            exitTransition = Fade().excludeTarget(view.findViewById<MaterialCardView>(R.id.search_bar), true).setInterpolator(FastOutSlowInInterpolator())
            (parentFragment as? MainFragment)?.openSearch(this@ListingsFragment, it)
        }

        view.findViewById<Button>(R.id.btn_scroll_to_top)?.setOnClickListener {
            view.findViewById<RecyclerView>(R.id.list)?.run { scrollRecyclerToStart() }
            scrollListener.setScrolledDistance(0)
            // Hiding waits 500 ms so the scroll to the start runs first.
            view.findViewById<RecyclerView>(R.id.list)?.postDelayed({ setButtonVisible(false) }, 500)
        }

        // Determine number of columns
        val spanCount = if (isSw600Dp(context)) {
            // On sw600dp screens there is one column per 320 dp of screen width, but at least 3: a
            // 2560 px wide screen at 2 px per dp gives 2560 / 640 = 4 columns, while a 1600 px one
            // gives 2, raised to 3; other screens get 2.
            max(
                context.getScreenWidth() / dpToPx(320),
                3
            )
        } else {
            2
        }


        view.findViewById<RecyclerView>(R.id.list)?.apply {
            layoutManager = FixedStaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
        }

        view.findViewById<RecyclerView>(R.id.list)?.addItemDecoration(ListingsAdapter.EndMarginDecoration())

        view.findViewById<RecyclerView>(R.id.list)?.adapter = ListingsAdapter(this@ListingsFragment, this@ListingsFragment)
        view.findViewById<RecyclerView>(R.id.list)?.addOnScrollListener(scrollListener)
        view.findViewById<RecyclerView>(R.id.list)?.applyBottomInsets()

        view.findViewById<LottieSwipeRefreshLayout>(R.id.refresher)?.setOnRefreshListener {
            refreshListings()
        }

        view.findViewById<Button>(R.id.btn_clear_filters)?.setOnClickListener {
            viewModel.clearFilters()
            refreshListings()
        }

        viewModel.territory.observe(viewLifecycleOwner, Observer {
            it?.let {
                view.findViewById<TextView>(R.id.territory)?.text = getString(2131887216, it.name)
            }
        })

        viewModel.listingsState.observe(viewLifecycleOwner, Observer { result ->
            result?.let {
                setLoading(it.isLoading)

                if (isLoading() && it.listingItems.isEmpty()) {
                    view.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
                }
                (view.findViewById<RecyclerView>(R.id.list)?.adapter as? ListingsAdapter)?.submitList(it.listingItems)
                // Posted so the jump to the top runs on a later pass of the main thread, after the
                // list just submitted; it happens only for a refresh that brought items.
                view.findViewById<RecyclerView>(R.id.list)?.post {
                    if (it.didRefresh && it.listingItems.isNotEmpty()) view.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
                }
                // An empty, finished result shows the empty state, which also turns loading off.
                if (it.listingItems.isEmpty() && !isLoading()) {
                    view.findViewById<TextView>(R.id.empty_state_text)?.text = "No Results"
                    setEmptyState(true)
                }
            }
        })

        viewModel.listingsError.observe(viewLifecycleOwner, Observer { throwable ->
            throwable?.let {
                // Any error replaces the list with the empty state and its error text.
                view.findViewById<TextView>(R.id.empty_state_text)?.setText(2131887536)
                setEmptyState(true)
            }
        })

        // A nav link's page sorts as its link does (its sort_by)
        href?.let { Uri.parse(it).getQueryParameter("sort_by") }?.let { viewModel.sortMethodId = it }
        // Runs after sortMethodId is set from the link, so the first load already uses that sort;
        // a link ending in ?sort_by=date, for example, sets it to date.
        viewModel.loadListingsIfNeeded()
        view.post {
            hideKeyboardThen()
        }
    }

    /**
     * beginDelayedTransition on the button's parent animates the visibility change that follows;
     * without a button or parent nothing changes.
     */
    fun setButtonVisible(visible: Boolean) {
        (view?.findViewById<Button>(R.id.btn_scroll_to_top)?.parent as? ViewGroup)?.let {
            TransitionManager.beginDelayedTransition(it)
            view?.findViewById<Button>(R.id.btn_scroll_to_top)?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setEmptyState(empty: Boolean) {
        view?.findViewById<LinearLayout>(R.id.empty_state)?.visibility = if (empty) View.VISIBLE else View.GONE
        view?.findViewById<LottieSwipeRefreshLayout>(R.id.refresher)?.visibility = if (empty) View.GONE else View.VISIBLE

        // The empty state is never left with a spinner running, so showing it turns loading off.
        if (empty) setLoading(false)
    }

    private var loading = false

    /**
     * Only a change in value touches the views; starting to load also hides the scroll-to-top
     * button.
     */
    fun setLoading(value: Boolean) {
        if (loading != value) {
            loading = value
            setRefreshing(loading)

            if (loading) view?.findViewById<Button>(R.id.btn_scroll_to_top)?.visibility = View.GONE
        }
    }

    /**
     * The search screen opened from here is gone: the exit transition set for it no longer
     * applies.
     */
    fun onChildFragmentDestroyed() {
        exitTransition = null
    }

    fun setRefreshing(value: Boolean) {
        view?.findViewById<LottieSwipeRefreshLayout>(R.id.refresher)?.isRefreshing = value
    }
}
