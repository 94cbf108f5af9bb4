/*
 * Shows a grid of suggested venues from the repository during onboarding, where the user selects
 * venues by toggling a flag on each item. The venues list backs the grid. It is filled from the
 * map given to restoreState or, if still empty when the view is created, by a background load, and
 * saveState returns the same list under its key. Clicks flip a flag and refresh that cell alone.
 * The screen reuses the suggested-items layout and swaps in a venue heading. On Lollipop and later
 * the factory sets a slide from the right on entry and a slide to the left on exit.
 */
package com.garlenex.ui.fragment.onboarding

import android.os.Build
import android.os.Bundle
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.GridLayoutManager
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.SuggestedVenueItem
import com.garlenex.ui.adapter.SuggestedVenueAdapter
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.custom.GridItemSeparator
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.repository
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.async
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showFragmentErrorAlert

class SuggestedVenuesFragment : GoldstarBaseFragment(R.layout.fragment_suggested_items), OnItemClickListener {

    companion object {
        fun newInstance(): SuggestedVenuesFragment {
            val fragment = SuggestedVenuesFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            // The platform transition classes exist only from API 21; unlike the categories
            // screen, no overlap settings are changed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.enterTransition = Slide(Gravity.RIGHT)
                fragment.exitTransition = Slide(Gravity.LEFT)
            }
            return fragment
        }
    }

    /**
     * This holds the items with their selection flags; saveState stores this list object itself.
     */
    val venues = ArrayList<SuggestedVenueItem>()
    private val stateKey = "suggestedVenues"

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // The list is filled only when empty, so an instance that already holds venues does
            // not get duplicates.
            if (venues.isEmpty()) {
                // The safe cast gives null for a missing key or a value that is not an ArrayList;
                // the element type is unchecked because of erasure.
                venues.addAllIfNotNull(map[stateKey] as? ArrayList<SuggestedVenueItem>)
            }
        } catch (e: Exception) {
            // A restore failure is only logged; an empty list then triggers a fresh load in
            // onViewCreated.
            LogUtil.e(fragmentTag, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val map = super.saveState()
        map[stateKey] = venues
        return map
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        analytics.trackScreenView(activity, Analytics.suggestedVenuesScreen)
        // Passing false lets the slide transitions move the grid's children individually instead
        // of as one group.
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.let { ViewGroupCompat.setTransitionGroup(it, false) }
        // The layout is shared with the categories screen, so only the header text differs.
        view?.findViewById<TextView>(R.id.header)?.setText(R.string.onboarding_venues_heading)
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.addItemDecoration(GridItemSeparator())
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.recyclerView?.layoutManager =
                GridLayoutManager(activity, if (isSw600Dp(activity)) 3 else 2)
        // An empty list means nothing was restored, so the venues are fetched; otherwise the
        // restored selections are shown as they are.
        if (venues.isEmpty()) {
            loadVenues()
        } else {
            showVenues()
        }
    }

    private fun loadVenues() {
        async(this) {
                    val it = repository.getSuggestedVenues()
                    val list = it?.venues
                            ?.let { venules -> ArrayList<SuggestedVenueItem>().apply { venules.forEach { add(SuggestedVenueItem(it, isSelected = false)) } } }
                    // Only a non-null result replaces the contents, so an empty result clears the
                    // list, while a null one leaves the old items in place.
                    list?.let {
                        venues.clear()
                        venues.addAll(it)
                    }
                    // This runs even when nothing was loaded, so the loading view is hidden and
                    // the grid shows whatever venues holds, which may be nothing.
                    showVenues()
                }
                .onError {
                    hideLoadingView()
                    showFragmentErrorAlert(it, "Error getting venues, try again later")
                }
    }

    private fun showVenues() {
        hideLoadingView()
        // A new adapter is built over the current list on every call.
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter =
                SuggestedVenueAdapter(venues, this)
    }

    override fun onItemClick(view: View?, position: Int) {
        // This toggles the tapped item in place, e.g. false to true and back on a second tap.
        venues[position].isSelected = !venues[position].isSelected
        // Only the tapped cell is rebound.
        this.view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter?.notifyItemChanged(position)
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
