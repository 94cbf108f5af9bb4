/*
 * Shows a list of territories, as a popup or full screen, and returns the tapped one to the target
 * fragment. On view creation it attaches a TerritoryPickerViewModel, observes its state and
 * renders the current value at once, loading only when no territories are held yet. Each state
 * change either shows an error alert or rebuilds the adapter with the repository's selected
 * territory. A tap sends an Intent carrying the territory under key back through onActivityResult
 * and closes the screen.
 */
package com.garlenex.ui.listings.search

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import com.garlenex.R
import com.garlenex.repository
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Territory
import com.garlenex.ui.custom.PopupFragment
import com.garlenex.util.showErrorAlert

class TerritoryPickerFragment : PopupFragment(R.layout.fragment_territory_picker), Observer<TerritoryPickerState>, TerritoryAdapter.OnItemClickListener {
    companion object {
        /**
         * Extra name for the chosen Territory in the result Intent; the receiving fragment must
         * read it with the same key.
         */
        val key = "territory"
    }

    private lateinit var viewModel: TerritoryPickerViewModel

    private val recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        analytics.trackScreenView(activity, Analytics.territoryPickerScreen)

        // A popup shows no toolbar; the full-screen form titles it and enables up navigation
        // (the fragment's own back button).
        if (isPopup) {
            hideToolbar()
        } else {
            val title = getString(R.string.select_a_city)
            toolbar?.title = title
            addBackButtonToToolbar()
        }

        toolbar?.let { ViewCompat.setTransitionName(it, "toolbar") }

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(activity)
        }

        // ViewModelProvider returns the same view model when the view is recreated, so a list
        // already loaded is reused and not fetched again.
        viewModel = ViewModelProvider(this).get(TerritoryPickerViewModel::class.java).apply {
            setRepository(this@TerritoryPickerFragment.repository)
            state.observe(this@TerritoryPickerFragment, this@TerritoryPickerFragment)
            // Renders the current state right away, which is the empty default on the first
            // creation.
            onChanged(state.value)

            if (hasNoTerritories()) {
                loadTerritories()
            }
        }
    }

    override fun onChanged(state: TerritoryPickerState) {
        state?.run {
            error?.let {
                activity.showErrorAlert(it, "Error getting cities, try again later")
            } ?: run {
                recyclerView?.apply {
                    // A new adapter is built on every state change from a copy of the items,
                    // marking the repository's selected territory.
                    adapter = TerritoryAdapter(territories.toMutableList(), this@TerritoryPickerFragment.repository.selectedTerritory(), this@TerritoryPickerFragment)
                }
            }
        }
    }

    override fun onItemClick(territory: Territory?) {
        territory?.let {
            // Hand the chosen territory back to the target fragment, then close the picker
            val request = Intent().apply {
                putExtra(key, territory)
            }

            // With no target fragment set, the result is dropped but the picker still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, request)
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
