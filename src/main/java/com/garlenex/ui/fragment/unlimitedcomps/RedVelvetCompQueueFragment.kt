/*
 * Shows the comp queue for the current territory as a paged list: queued comps and upcoming comp
 * offers are fetched from the repository one page at a time. A fetch starts when the view is
 * created, when scrolling nears the end, or on refresh. Each fetch appends to the shared items
 * list, and updateList either reports the inserted range or builds a new CompQueueAdapter. The
 * loading flag and loadGeneration counter control concurrent requests, and items and currentPage
 * survive saveState/restoreState. Tapping an upcoming item opens a purchase, an event, or
 * RedVelvetCompQueueActivity, depending on the purchase and the user's membership.
 */
package com.garlenex.ui.fragment.unlimitedcomps

import androidx.lifecycle.ViewModelProvider
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.CompHelper
import com.garlenex.model.data.CompQueueItem
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.RedVelvetCompQueueActivity
import com.garlenex.ui.adapter.CompQueueAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.repository
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.listings.Refreshable
import com.garlenex.ui.listings.search.ListingsViewModel
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.async
import com.garlenex.util.showFragmentErrorAlert

class RedVelvetCompQueueFragment : GoldstarBaseFragment(R.layout.fragment_red_velvet_comp_queue), CompQueueAdapter.OnItemClickListener, Refreshable {

    /**
     * Looked up from the current view on every access, so these are null before the view exists
     * and after it is destroyed; every use below is null-safe.
     */
    private val recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
    private val emptyText: TextView? get() = view?.findViewById(R.id.emptyText)

    /**
     * Listings ViewModel
     */
    private lateinit var listingsViewModel: ListingsViewModel
    /**
     * True while a request is in flight, which blocks the scroll listener and the chained near-end
     * check from starting duplicate requests.
     */
    private var loading: Boolean = false

    private val compItemsKey: String = "compItems"
    private val pageKey: String = "page"
    /**
     * updateList passes this list to each new CompQueueAdapter. Later pages only report the
     * inserted range after appending here, and onItemClick indexes this list with adapter
     * positions.
     */
    private var items: ArrayList<CompQueueItem> = ArrayList()
    private var currentPage: Int = 1
    /**
     * Incremented on every page-1 load. Each request captures the value when it starts and drops
     * its response if the value has changed, so a refresh discards older in-flight pages.
     */
    private var loadGeneration: Int = 0

    override fun restoreState(savedInstanceState: Map<String, Any?>) {

        super.restoreState(savedInstanceState)

        try {

            // The unchecked cast yields null when the key is missing or holds another type, and
            // the current value is then kept; any other failure is only logged.
            items = (savedInstanceState[compItemsKey] as? ArrayList<CompQueueItem>) ?: items
            currentPage = (savedInstanceState[pageKey] as? Int) ?: currentPage

        } catch (e: Exception) {

            LogUtil.error(fragmentTag, "Error restoring instance state", e)

        }

    }

    override fun saveState(): MutableMap<String, Any?> {

        // Stores the same items instance and page number that restoreState reads back under these
        // keys.
        val state = super.saveState()
        state[compItemsKey] = items
        state[pageKey] = currentPage
        return state

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // create the listings viewmodel scoped to the activity
        activity?.apply {

            // ViewModelProvider on the activity returns the activity-scoped instance, whose
            // territory supplies both the request id and the header title.
            listingsViewModel = ViewModelProvider(this).get(ListingsViewModel::class.java).apply {

                initialize(repository, analytics)

            }

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Restored state already carries items, which onViewCreated shows directly, so the loading
        // view is hidden instead of waiting for a fetch.
        if (savedInstanceState != null) {

            hideLoadingView()

        }

        return view

    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {


        super.onViewCreated(v, savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // Fires on every scroll step, and loadPage's loading guard keeps repeated calls
                // from overlapping.
                if (linearLayoutManager != null && isNearEnd(linearLayoutManager.findLastVisibleItemPosition())) {

                    // load more items
                    loadPage(page = currentPage + 1)

                }

            }

        })

        // disable motion event splitting on the root view
        (view as? ViewGroup)?.let { ViewGroupCompat.setMotionEventSplittingEnabled(
            it,
            false
        ) }

        // Restored items rebuild the adapter without a network call; otherwise the first page is
        // fetched.
        if (items.isEmpty()) {

            loadPage(1)

        } else {

            // just update list
            updateList(startingSize = 0, itemCount = 0, reset = true)

        }

    }

    /**
     * Page 1 always resets loading and bumps the generation before the guard, so a refresh
     * proceeds even while another page is loading. Pages above 6 are ignored. For example,
     * scrolling near the end with currentPage 2 requests page 3.
     */
    fun loadPage(page: Int) {

        if (page == 1) {

            loading = false
            loadGeneration++
            showLoadingView()

        }

        // max number of pages
        if (page > 6 || loading) {

            return

        }

        // Set only after the guards pass, so a rejected call leaves the page number unchanged.
        currentPage = page

        if (page == 1) {

            // clear old items and reset
            items.clear()
            recyclerView?.visibility = View.INVISIBLE

        }

        loading = true
        // Start of the inserted range for later pages. With 25 rows shown, a page adding 20
        // upcoming items grows items to 45, giving itemCount 20 and notifyItemRangeInserted(25,
        // 20).
        val currentSize = recyclerView?.adapter?.itemCount ?: 0
        var itemCount = 0
        val generation = loadGeneration
        async(this) {
            // Without a territory, id 0 is sent.
            val it = repository.getUnlimitedComps(listingsViewModel.territory?.id ?: 0, currentPage)

            // A response from before the last page 1 load is ignored.
            if (generation != loadGeneration) {

                return@async

            }

            // A null response leaves itemCount at 0, yet the list is still updated and loading is
            // cleared.
            if (it != null) {

                val upcoming = arrayListOf<CompQueueItem>()
                val queued = arrayListOf<CompQueueItem.QueuedCompQueueItem>()
                CompHelper.refreshCompQueues(it, upcoming, queued)

                // Page 1 is ordered as the top header, the queued items, a middle header only for
                // users not eligible for comps, and then the upcoming items. Later pages append
                // only upcoming items.
                if (currentPage == 1) {

                    // add the top header first
                    items.add(0, CompQueueItem.TopHeaderCompQueueItem())
                    items.addAll(queued)

                    if (!CompHelper.isEligibleForComps(repository.getCurrentUser())) {

                        items.add(CompQueueItem.MiddleHeaderCompQueueItem())

                    }

                }

                items.addAll(upcoming)

                itemCount = items.size - currentSize

            }

            // Cleared before the chained check below; otherwise the recursive loadPage call would
            // hit the loading guard and return.
            loading = false

            updateList(startingSize = currentSize, itemCount = itemCount, reset = (page == 1))

            // if near end again load more
            val linearLayoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            // If the new rows still leave the last visible position within the near-end range, the
            // next page loads at once. This repeats until the list is long enough or page 6 is
            // passed.
            if (linearLayoutManager != null
                && isNearEnd(linearLayoutManager.findLastVisibleItemPosition())) {

                // load more items
                loadPage(page = currentPage + 1)

            }

        }.onError {

            // Clearing loading lets a later scroll retry. A page-1 failure rebuilds the adapter
            // from the cleared list so the empty text appears.
            loading = false

            if (page == 1) {

                updateList(startingSize = 0, itemCount = 0, reset = true)

            }

            LogUtil.error(fragmentTag, "Error getting upcoming comps", it)
            showFragmentErrorAlert(it, "Error getting upcoming comp offers, try again later.")

        }

    }

    /**
     * Updates incrementally only when an adapter exists, startingSize is nonzero and no reset is
     * asked. Otherwise it builds a new adapter with a title from the territory name and a subtitle
     * from getHeaderSubtitle, then shows either the list or the empty text according to the
     * adapter's count.
     */
    private fun updateList(startingSize: Int, itemCount: Int, reset: Boolean) {

        val adapter = recyclerView?.adapter
        if (adapter != null && startingSize != 0 && !reset) {

            // update list and scroll to new items
            adapter.notifyItemRangeInserted(startingSize, itemCount)

        } else {

            // create/set adapter
            recyclerView?.adapter = CompQueueAdapter(
                    items,
                    getString(R.string.events_happening_this_week, listingsViewModel.territory?.name),
                    getHeaderSubtitle(),
                this)
            recyclerView?.visibility = View.VISIBLE

        }

        hideLoadingView()

        val adapterItemCount = recyclerView?.adapter?.itemCount
        if (adapterItemCount == 0) {

            emptyText?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE

        } else {

            emptyText?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE

        }

    }

    /**
     * True when the position is within the last 10 rows. With 30 rows, positions 20 to 29 count.
     * With fewer than 10 rows any position counts, including -1, the no-position value the layout
     * manager reports when nothing is visible.
     */
    private fun isNearEnd(lastVisibleItemPosition: Int): Boolean {

        val itemCount = recyclerView?.adapter?.itemCount ?: 0
        return (lastVisibleItemPosition >= itemCount - 10 && lastVisibleItemPosition < itemCount)

    }

    /**
     * Tracked for every click, but only upcoming items navigate; position indexes items directly.
     */
    override fun onItemClick(v: View?, position: Int, div: Boolean) {

        analytics.snowplow.trackEvent(Analytics.compQueueItemClick)

        val item = items[position]
        if (item is CompQueueItem.UpcomingCompQueueItem) {

            val compOffer = item.compOffer
            // Offers the user already bought open the purchase detail rather than the event.
            if (compOffer != null && compOffer.userPurchased) {

                // user already purchased this comp, show the purchase
                activity?.let {

                    val href = repository.getBaseUrl() + "/purchases/" + compOffer.purchaseId

                    val intent = DetailActivity.Builder(it)
                            .id(compOffer.purchaseId)
                            .selfLink(href)
                            .build()
                    startActivity(intent)

                }

            } else {

                // go to event
                activity?.let {

                    val user = repository.getCurrentUser()
                    // Members go straight to the event detail with the comp's event, show and
                    // offer ids, each defaulting to 0 when the offer is null.
                    if (user != null && user.hasRedVelvetMembership) {

                        val href = repository.getBaseUrl() + "/events/" + compOffer?.eventId

                        val bundle = Bundle().apply {

                            putString(DetailActivity.hrefKey, href)
                            putInt(DetailActivity.idKey, compOffer?.eventId ?: 0)
                            putInt(EventFragment.compShowIdKey, compOffer?.showId ?: 0)
                            putInt(EventFragment.compOfferIdKey, compOffer?.id ?: 0)
                            putSerializable(EventFragment.eventTypeKey, EventFragment.EventType.RED_VELVET)
                            putString(EventFragment.showDateKey, compOffer?.showDate)
                            putString(EventFragment.showTimeKey, compOffer?.showTime)
                            // Marks the event as deep linked when the user has no comp tokens, or
                            // when the token count or user is unknown.
                            if ((repository.getCurrentUser()?.compTokenCount ?: 0) == 0) {

                                putBoolean(EventFragment.deepLinkedKey, true)

                            }

                        }

                        val intent = DetailActivity.Builder(it)
                                .extras(bundle)
                                .build()
                        startActivity(intent)

                    } else {

                        // Non-members are sent to RedVelvetCompQueueActivity with the offer, using
                        // a shared-element transition where available.
                        val intent = RedVelvetCompQueueActivity.Builder(it)
                                .setOffer(compOffer)
                                .build()

                        // create the transition animation
                        var bundle: Bundle? = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            val transitionSet = TransitionSet()
                                    .addTransition(ChangeBounds())
                                    .addTransition(ChangeTransform())
                                    .addTransition(ChangeClipBounds())
                                    .addTransition(ChangeImageTransform())

                            it.window.sharedElementEnterTransition = transitionSet

                            if (v != null) {

                                // create scene animation
                                ViewCompat.setTransitionName(v, "compLayout")
                                // The transition name is set just above, so getTransitionName
                                // returns it here. When v is null the bundle stays null and the
                                // activity starts without a scene animation.
                                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        it,
                                        v,
                                        ViewCompat.getTransitionName(v)!!).toBundle()

                            }

                        }

                        it.startActivity(intent, bundle)

                    }

                }

            }

        }

    }

    /**
     * The result depends on how many queued items there are. Zero gives the add-up-to-two prompt,
     * one names that event, and two or more give the count and the title of the event with the
     * earliest show date. The HTML result falls back to an empty string when null.
     */
    fun getHeaderSubtitle(): CharSequence {

        val queuedItems = items.filterIsInstance<CompQueueItem.QueuedCompQueueItem>()

        val count = queuedItems.count()
        val subtitle: CharSequence = when {
            count == 0 ->

                // add up to two events
                getString(R.string.add_up_to_two_events)

            count == 1 ->

                // one more event
                HtmlCompat.fromHtml2(
                        getString(
                                R.string.one_more_event,
                                queuedItems[0].compOffer?.eventTitle)) ?: ""

            else -> {

                // Sorted ascending by the parsed ISO show date in milliseconds, so index 0 is the
                // earliest show.
                val sorted = queuedItems.sortedBy {
                    DateUtil.instance.isoDateFormat().parse(it.showDate).time
                }

                HtmlCompat.fromHtml2(getString(
                        R.string.full_queue,
                        count,
                        sorted[0].compOffer?.eventTitle)) ?: ""

            }

        }

        return subtitle

    }

    fun scrollToTop() {

        // Posted so the scroll runs after pending layout; recyclerView is re-read inside because
        // the view may be gone by then.
        recyclerView?.post {

            if (recyclerView != null) {

                val layoutManager = recyclerView?.layoutManager
                if (layoutManager is LinearLayoutManager) {

                    layoutManager.scrollToPositionWithOffset(0, 0)

                }

            }

        }

    }

    /**
     * Scrolls to the top, then reloads from page 1, which clears the list and invalidates any
     * in-flight responses through loadGeneration.
     */
    override fun refresh() {

       scrollToTop()
        loadPage(1)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
