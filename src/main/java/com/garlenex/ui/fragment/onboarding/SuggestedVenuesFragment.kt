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
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.SuggestedVenueItem
import com.garlenex.ui.adapter.SuggestedVenueAdapter
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.custom.GridItemSeparator
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllSafe
import com.garlenex.util.isTablet
import com.garlenex.util.showErrorAlert

/**
 * Grid of suggested venues the user toggles. Selection is stored on each item and saved with the
 * list.
 */
class SuggestedVenuesFragment : GoldstarBaseFragment(), OnItemClickListener {

    override fun getLayoutId() = R.layout.fragment_suggested_items

    companion object {
        fun newInstance(): SuggestedVenuesFragment {
            val fragment = SuggestedVenuesFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.enterTransition = Slide(Gravity.RIGHT)
                fragment.exitTransition = Slide(Gravity.LEFT)
            }
            return fragment
        }
    }

    val venues = ArrayList<SuggestedVenueItem>()
    private val stateKey = "suggestedVenues"

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            if (venues.isEmpty()) {
                // Restores only into an empty list. A wrong type or a missing entry leaves it
                // empty, and the venues are then fetched again.
                addAllSafe(venues, map[stateKey] as? ArrayList<SuggestedVenueItem>)
            }
        } catch (e: Exception) {
            LogUtil.e(logTag(), "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val map = super.saveState()
        // The live list is saved, including each item's isSelected flag.
        map[stateKey] = venues
        return map
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        fragmentHelper().analytics.trackScreen(activity, Analytics.suggestedVenuesScreen)
        ViewGroupCompat.a(view?.findViewById<FixedRecyclerView>(R.id.recyclerView), false)
        view?.findViewById<TextView>(R.id.header)?.setText(R.string.onboarding_suggested_venues)
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.addItemDecoration(GridItemSeparator())
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.recyclerView?.layoutManager =
                GridLayoutManager(activity, if (activity.isTablet()) 3 else 2)
        // Fetches only if nothing was restored, so restored selections are not lost.
        if (venues.isEmpty()) {
            loadVenues()
        } else {
            showVenues()
        }
    }

    private fun loadVenues() {
        fragmentHelper().repository.fetchSuggestedVenues()
                .onSuccess {
                    // A null response or null venue list leaves the current venues untouched.
                    // Every fetched venue starts unselected.
                    val list = it?.venues
                            ?.let { venules -> ArrayList<SuggestedVenueItem>().apply { venules.forEach { add(SuggestedVenueItem(it, false)) } } }
                    list?.let {
                        // Cleared before adding so a repeated load does not duplicate entries.
                        venues.clear()
                        venues.addAll(it)
                    }
                    // Runs even when the response had no venues, binding whatever the list already
                    // holds.
                    showVenues()
                }
                .onError {
                    fragmentHelper().hideForeground()
                    showErrorAlert(it, "Error getting venues, try again later")
                }
                .runWithOwner(this)
    }

    private fun showVenues() {
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter =
                SuggestedVenueAdapter(venues, this)
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes venues directly, so the adapter must keep the list's order. Only
        // the toggled cell is redrawn.
        venues[position].isSelected = !venues[position].isSelected
        this.view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter?.notifyItemChanged(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
