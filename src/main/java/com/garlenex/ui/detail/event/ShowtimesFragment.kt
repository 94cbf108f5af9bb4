/*
 * Lists an event's showtimes and starts checkout when one is tapped. The event id and href come
 * from the arguments and reach ShowtimesViewModel through its factory. onCreate asks for the shows
 * before any view exists. onViewCreated sets up the list and, for a nonzero id, observes shows and
 * error. Each shows emission builds a new adapter, hides the loading view and records a page view.
 * The tapped show is kept in pendingShowInfo so that checkout can be started again from it in
 * onActivityResult.
 */
package com.garlenex.ui.detail.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.CheckoutHelper
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.ShowtimeAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.showFragmentAlert

class ShowtimesFragment : GoldstarBaseFragment(2131558569) {

    companion object {
        private const val ARG_EVENT_ID = "eventId"
        private const val ARG_EVENT_HREF = "eventHref"

        /**
         * Exposes the argument key names while the constants themselves stay private.
         */
        val eventHref: String
            get() = ARG_EVENT_HREF

        val eventId: String
            get() = ARG_EVENT_ID

        fun newInstance(eventId:Int, eventHref:String?): ShowtimesFragment {
            val fragment = ShowtimesFragment()
            fragment.arguments = bundleOf(
                ARG_EVENT_ID to eventId,
                ARG_EVENT_HREF to eventHref
            )
            return fragment
        }
    }

    /**
     * Created lazily on first access. A missing bundle or key gives event id 0, the same value
     * onViewCreated rejects.
     */
    private val viewModel: ShowtimesViewModel by viewModels {
        ShowtimesViewModelFactory(
            repository,
            arguments?.getInt(ARG_EVENT_ID) ?: 0,
            eventHref = arguments?.getString(ARG_EVENT_HREF)
        )
    }

    /**
     * Holds the last tapped show for reuse after an activity result, and is cleared once used.
     */
    private var pendingShowInfo: ShowInfo? = null

    private fun startCheckout(showInfo:ShowInfo?){
        val repository = repository
        // Does nothing unless the host is MainActivity.
        val activity = activity as? MainActivity ?: return

        // The elvis return skips checkout when showInfo is null, e.g. when pendingShowInfo was
        // already cleared.
        CheckoutHelper.startCheckout(repository, activity, this@ShowtimesFragment, showInfo ?: return)
    }

    /**
     * Ignores the passed extras and sends the first show's event id instead. Nothing is recorded
     * while the list is null or empty.
     */
    override fun recordSiftPageView(extras: Map<String, String>?) {
        viewModel.shows.value?.takeIf { it.isNotEmpty() }?.first()?.let {
            super.recordSiftPageView(mapOf("event_id" to it.eventId.toString()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only RESULT_OK with request code 321 resumes checkout. Any other result leaves
            // pendingShowInfo unchanged.
            resultCode == Activity.RESULT_OK && requestCode == 321 -> {
                this.startCheckout(pendingShowInfo)
                pendingShowInfo = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this@ShowtimesFragment.viewModel.getShows()
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.eventDetailsShowsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hideLoadingView is called only from the shows observer.
        showLoadingView()

        view.findViewById<RecyclerView>(R.id.recyclerView)?.applyBottomInsets()
        view.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(DividerItemDecoration(view.context, RecyclerView.VERTICAL))
        view.findViewById<RecyclerView>(R.id.recyclerView)?.isNestedScrollingEnabled = true

        // An id of 0 shows an alert and returns before any observer is registered.
        when {
            (arguments?.getInt(ARG_EVENT_ID) ?: 0) == 0 -> {
                showFragmentAlert(null, getString(2131886600), true)
                return
            }
            else -> {
                // Observing with viewLifecycleOwner detaches these observers along with the view.
                this@ShowtimesFragment.viewModel.shows.observe(this@ShowtimesFragment.viewLifecycleOwner){ shows ->
                    view.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = ShowtimeAdapter(
                        showList = shows,
                        onItemClickListener = {

                            val event = repository.getEvent(it.eventId)
                            val show = event?.getShowWithId(it.showId)

                            if(event!= null && show != null){
                                // Tracking needs the cached event and its matching show. Checkout
                                // still proceeds when either is missing.
                                SegmentHelper().trackShowTimeSelected(event, show, false)
                            }

                            this@ShowtimesFragment.pendingShowInfo = it
                            this@ShowtimesFragment.startCheckout(showInfo = it)

                        }
                    )

                    // The page view is recorded only after shows are set, because
                    // recordSiftPageView reads the first show.
                    hideLoadingView()
                    recordSiftPageView()
                }

                // Any error shows the same alert as an invalid id.
                this@ShowtimesFragment.viewModel.error.observe(this@ShowtimesFragment.viewLifecycleOwner){
                    showFragmentAlert(null, getString(2131886600), true)
                }
            }
        }
    }
}
