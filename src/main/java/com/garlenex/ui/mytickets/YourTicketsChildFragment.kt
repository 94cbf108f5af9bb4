/*
 * Shows one user's ticket purchases in a staggered grid, in one of two modes taken from a
 * serialized enum argument. onViewCreated picks the adapter for that mode, wires pull-to-refresh
 * and observes the matching list, loading and error LiveData of an activity-scoped view model.
 * Loading state drives both the refresh spinner and isDismissalAllowed. An error snackbar stays on
 * screen until loading next reports finished. The span count is set to one at first and recomputed
 * once the list has been laid out and has a width.
 */
package com.garlenex.ui.mytickets

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.garlenex.R
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.ui.custom.pulltorefresh.LottieSwipeRefreshLayout
import com.garlenex.ui.detail.ticket.PurchaseAttendanceHelper
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.google.android.material.snackbar.Snackbar
import kotlin.math.max

// Child fragment that displays either your past purchases or your upcoming events,
// depending on the arguments provided at creation
class YourTicketsChildFragment : GoldstarBaseFragment(R.layout.fragment_your_tickets_child) {
    /**
     * Scoped to the activity, so any fragment of that activity requesting it this way gets the
     * same TicketsViewModel, and its data outlives this fragment's view.
     */
    private val viewModel by viewModels<TicketsViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { TicketsViewModelFactory(app, repository) }
    )

    /**
     * Holds the most recent error snackbar so the loading observer can dismiss it once a load
     * ends.
     */
    private var snackbar: Snackbar? = null
    /**
     * Mirrors the last loading value and is read back by isDismissalAllowed.
     */
    private var refreshing = false

    /**
     * Looked up on every access, so it is null before the view exists and after it is destroyed.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recyclerView)

    private val swipeRefreshLayout: LottieSwipeRefreshLayout?
        get() = view?.findViewById(R.id.swipeRefreshLayout)

    enum class Type {
        UPCOMING,
        PAST
    }

    companion object {
        private const val typeKey = "type"

        fun newInstance(type: Type): YourTicketsChildFragment {
            return YourTicketsChildFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(typeKey, type)
                }
            }
        }
    }

    private fun readType(): Type? {
        // Yields null when arguments are missing or hold another type; every when below then falls
        // into its else branch, so null acts like PAST.
        return arguments?.getSerializable(typeKey) as? Type
    }

    private fun updateSpanCount() {
        val view = recyclerView ?: return

        val spaceBetweenCards = 0
        val minimumCardWidth = 320
        val minimumSpanCount = 1
        // For example, a width of 1080 px with no padding on a 2.625 density screen gives a span
        // width of 840 px, so 1080 / 840 truncates to 1 span, while 2000 px gives 2.
        val adjustedWidth = view.width - view.paddingStart - view.paddingEnd

        val spanWidth =  context.dpToPx(minimumCardWidth) + spaceBetweenCards
        val maxSpans = adjustedWidth / spanWidth
        // Keeps at least one span when the list is narrower than one card or still has zero width.
        val newSpanCount = max(maxSpans, minimumSpanCount)

        (view.layoutManager as? StaggeredGridLayoutManager)?.spanCount = newSpanCount
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        refreshing = isRefreshing
        swipeRefreshLayout?.isRefreshing = isRefreshing
    }

    override val isDismissalAllowed: Boolean
        get() = refreshing

    /**
     * Delegates to the view model, which decides what gets reloaded.
     */
    fun refresh() {
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.applyBottomInsets()
        recyclerView?.addItemDecoration(TicketItemDecoration())
        // Starts with one column; updateSpanCount widens it after layout.
        recyclerView?.layoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
        recyclerView?.adapter = when (readType()) {
            Type.UPCOMING -> {
                // The callbacks open ticket detail with false, open the mobile ticket, load more
                // without forcing a refresh, and run the mark-as-attended flow.
                UpcomingPurchaseAdapter(
                    activity,
                    { purchase ->
                        (parentFragment as? YourTicketsFragment)?.showTicketDetail(purchase, false)
                    },
                    { purchase ->
                        (parentFragment as? YourTicketsFragment)?.showMobileTicket(purchase)
                    },
                    { viewModel.loadUpcomingPurchases(false) },
                    { purchase ->
                        PurchaseAttendanceHelper.presentAttendanceDialog(requireContext()) {
                            // Runs in the view model's scope; on success the purchase is moved
                            // from upcoming to past in the view model, and on failure an alert is
                            // shown.
                            PurchaseAttendanceHelper.setPurchaseAsAttended(purchase.id, viewModel.viewModelScope) { e ->
                                when {
                                    e != null -> {
                                        showFragmentErrorAlertWithActivity(e, getString(R.string.purchase_unable_to_set_attended))
                                    }
                                    else -> {
                                        viewModel.moveUpcomingToPast(purchase.id)
                                    }
                                }
                            }
                        }
                    }
                )
            }
            else -> {
                // Opens ticket detail with true, unlike the upcoming adapter, and loads more with
                // false.
                PastPurchaseAdapter(
                    { purchase ->
                        (parentFragment as? YourTicketsFragment)?.showTicketDetail(purchase, true)
                    },
                    { viewModel.loadPastPurchases(false) }
                )
            }
        }

        bindRecyclerView(recyclerView)

        // Posted so that it runs after the list has been measured and its width is known.
        recyclerView?.post { updateSpanCount() }

        // Pull-to-refresh passes true, whereas the adapters' load-more callbacks pass false.
        swipeRefreshLayout?.setOnRefreshListener {
            when (readType()) {
                Type.UPCOMING -> viewModel.loadUpcomingPurchases(true)
                else -> viewModel.loadPastPurchases(true)
            }
        }

        when (readType()) {
            Type.UPCOMING -> {
                // Load and display Upcoming events
                viewModel.upcomingTickets.observe(viewLifecycleOwner, { events ->
                    events ?: return@observe

                    val view = recyclerView ?: return@observe
                    // Skips the update if the adapter is not the type created for this mode.
                    val adapter = view.adapter as? UpcomingPurchaseAdapter ?: return@observe

                    adapter.submitList(events)
                })

                // A null loading value counts as not loading; when loading ends, any error
                // snackbar is dismissed and cleared.
                viewModel.upcomingLoading.observe(viewLifecycleOwner, { asFunctionIsLoading ->
                    setRefreshing(asFunctionIsLoading == true)
                    if (asFunctionIsLoading != true) {
                        snackbar?.dismiss()
                        snackbar = null
                    }
                })

                viewModel.upcomingError.observe(viewLifecycleOwner, { loadingError ->
                    loadingError?.let {
                        // Each non-null error shows a new snackbar on the fragment's root view and
                        // replaces the stored reference.
                        snackbar = Snackbar.make(view, R.string.general_error_generic, Snackbar.LENGTH_LONG)
                            .apply { show() }
                    }
                })
            }
            else -> {
                viewModel.pastTickets.observe(viewLifecycleOwner, { pastPurchases ->
                    pastPurchases ?: return@observe

                    val view = recyclerView ?: return@observe
                    // Same guard as the upcoming branch, using the past adapter type.
                    val adapter = view.adapter as? PastPurchaseAdapter ?: return@observe

                    adapter.submitList(pastPurchases)
                })

                // Same loading handling as the upcoming branch, driven by the past purchase
                // loading state.
                viewModel.pastLoading.observe(viewLifecycleOwner, { asFunctionIsLoading ->
                    setRefreshing(asFunctionIsLoading == true)
                    if (asFunctionIsLoading != true) {
                        snackbar?.dismiss()
                        snackbar = null
                    }
                })

                viewModel.pastError.observe(viewLifecycleOwner, { loadingError ->
                    loadingError?.let {
                        // Same generic error snackbar, shown for each non-null past loading error.
                        snackbar = Snackbar.make(view, R.string.general_error_generic, Snackbar.LENGTH_LONG)
                            .apply { show() }
                    }
                })
            }
        }
    }
}
