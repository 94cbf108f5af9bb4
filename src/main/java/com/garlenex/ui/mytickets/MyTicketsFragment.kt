/*
 * Shows one category of tickets in a list, either as a page of its own or embedded in a
 * ProfileFragment. Arguments built by newInstance pick the ticket type and an optional user, which
 * onCreate hands to a TicketsViewModel. onViewCreated wires refresh, paging and the empty view,
 * then observes the view model's results. Each Result goes through onChanged, which builds a fresh
 * TicketAdapter for a new list, stops the refresh spinner and reports the item count to a parent
 * ProfileFragment. A successful result from an activity started with either request code clears
 * the list and reloads it.
 */
package com.garlenex.ui.mytickets

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.garlenex.R
import com.garlenex.app
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.TicketAdapter
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.mytickets.TicketsViewModel.Result
import com.garlenex.ui.mytickets.TicketsViewModel.Type
import com.garlenex.ui.profile.ProfileFragment

class MyTicketsFragment : GoldstarBaseFragment(R.layout.fragment_my_tickets), Observer<Result> {

    /**
     * Looked up on each access, so it is null before the view exists and after it is destroyed;
     * every use goes through a safe call.
     */
    private val recyclerView: FixedRecyclerView? get() = view?.findViewById(R.id.recyclerView)
    private val emptyViewTickets: View? get() = view?.findViewById(R.id.emptyViewTickets)

    private lateinit var viewModel: TicketsViewModel
    private var user: User? = null
    private var ticketType: Type = Type.PAST_PURCHASES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one that is not a Type, keeps the PAST_PURCHASES default.
        ticketType = (arguments?.getSerializable(typeKey) as? Type) ?: ticketType
        user = arguments?.getParcelable(userKey)
        // The factory supplies app and repository; the provider returns the same view model for
        // this fragment across configuration changes.
        viewModel = ViewModelProvider(this, TicketsViewModelFactory(app, repository)).get(TicketsViewModel::class.java)
        viewModel.setup(ticketType, user)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        bindRecyclerView(recyclerView?.recyclerView)

        // Only a standalone page gets pull-to-refresh and paging; inside a profile it shows a
        // different empty layout.
        if (isStandalone()) {
            recyclerView?.setEmptyView(R.layout.view_empty_my_tickets)
            recyclerView?.setRefreshListener {
                viewModel.refresh()
            }

            // Holds are not paginated
            if (ticketType != Type.HOLDS) {
                recyclerView?.setupMoreListener({ _, _, _ ->
                    viewModel.loadMore()
                    // Progress is hidden right after the request; onChanged shows it again when a
                    // follow-on page arrives with an adapter in place.
                    recyclerView?.hideMoreProgress()
                }, 10)
            }
        } else {
            recyclerView?.setEmptyView(R.layout.view_empty_my_tickets_profile)
        }

        // Tapping the empty view switches the main activity to another tab
        emptyViewTickets?.setOnClickListener {
            (activity as? MainActivity)?.navigateTo(MainActivity.eventsTab)
        }

        // Observes with the fragment as owner rather than its view lifecycle, so the observer
        // stays registered until the fragment is destroyed.
        viewModel.results.observe(this, this)
        // Renders any result already held without waiting for a change; with none, nothing is
        // done.
        viewModel.results.value?.let { onChanged(it) }
    }

    override fun onResume() {
        super.onResume()
        // Holds are refreshed on every resume, not only when the view is created.
        if (ticketType == Type.HOLDS) {
            viewModel.refreshHolds()
        }
    }

    override fun onChanged(result: Result) {
        // Null when no TicketAdapter is set yet, which forces the next success to build a new one.
        val ticketsAdapter = recyclerView?.adapter as? TicketAdapter
        when (result) {
            is Result.PastPurchaseSuccess -> {
                // A follow-on page with an adapter already set only shows the load-more progress;
                // a new list, or no adapter yet, gets a fresh adapter. For example, isNewList
                // false with an adapter set keeps the old adapter.
                if (ticketsAdapter != null && !result.isNewList) {
                    recyclerView?.showMoreProgress()
                } else {
                    // The second flag is true only when a user came in the arguments.
                    recyclerView?.setAdapter(TicketAdapter(result.tickets, user != null, true))
                }
            }

            is Result.UpcomingPurchaseSuccess -> {
                if (ticketsAdapter != null && !result.isNewList) {
                    recyclerView?.showMoreProgress()
                } else {
                    recyclerView?.setAdapter(TicketAdapter(result.tickets, false, false))
                }
            }

            is Result.HoldSuccess -> {
                // Holds are rebuilt from scratch on each result since they are not paged.
                recyclerView?.setAdapter(TicketAdapter(result.holds))
            }

            is Result.Error -> {
                //False alarm if have a cache, just display it instead.
                if (recyclerView?.adapter == null
                        || recyclerView?.adapter?.itemCount == 0) {

                    // The alert is suppressed inside a profile; the empty state still shows.
                    if (isStandalone()) {
                        showErrorAlert(R.string.unknown_error, null)
                    }

                    showEmptyState(true)
                }
            }
        }

        // Runs after every result, whichever branch handled it.
        if (result != null) {
            recyclerView?.swipeToRefresh?.isRefreshing = false

            (parentFragment as? ProfileFragment)?.apply {
                // After an error with nothing loaded, the count reported is 0.
                ticketCount = this@MyTicketsFragment.recyclerView?.adapter?.itemCount ?: 0
                updateTabTitles()
            }
        }
    }

    /**
     * Stops both spinners first, then swaps between the recycler and the empty view; within this
     * class it is only called with true.
     */
    private fun showEmptyState(show: Boolean) {
        recyclerView?.swipeToRefresh?.isRefreshing = false
        recyclerView?.hideProgress()
        if (show) {
            recyclerView?.hideRecycler()
            recyclerView?.emptyView?.visibility = View.VISIBLE
        } else {
            recyclerView?.emptyView?.visibility = View.GONE
            recyclerView?.showRecycler()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes trigger the same reload; any other code, or a cancelled result, is
        // ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == requestCodeOne || requestCode == requestCodeTwo) ) {
            // With the adapter cleared, the next success builds a new one and an error shows the
            // empty state.
            recyclerView?.adapter = null
            recyclerView?.showProgress()

            viewModel.refresh()
        }
    }

    /**
     * True unless this fragment is embedded in a [ProfileFragment].
     */
    private fun isStandalone(): Boolean {
        return parentFragment !is ProfileFragment
    }

    fun scrollToTop() {
        recyclerView?.recyclerView?.scrollToPosition(0)
    }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate, so the two stay in step.
         */
        val userKey: String
        get() = "user"

        val typeKey: String
        get() = "type"

        /**
         * Request codes that onActivityResult treats as a reason to reload.
         */
        val requestCodeOne: Int
        get() = 1

        val requestCodeTwo: Int
        get() = 2

        /**
         * user may be null, as it is for the tabbed pages.
         */
        fun newInstance(user: User?, type: Type): MyTicketsFragment {
            val b = Bundle().apply {
                putParcelable(userKey, user)
                putSerializable(typeKey, type)
            }
            return MyTicketsFragment().apply {
                arguments = b
            }
        }
    }
}
