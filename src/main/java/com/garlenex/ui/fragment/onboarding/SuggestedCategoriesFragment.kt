/*
 * Shows a grid of repository categories during onboarding, where the user picks categories by
 * toggling a selection flag on each item. The categories list is the single store behind the grid.
 * It is filled either from the map handed to restoreState or, if still empty when the view is
 * created, by a background load. Clicks flip the flags in place and refresh only that cell, and
 * saveState puts the list into the base class's map so selections can be carried over. On Lollipop
 * and later the factory sets a slide from the right on entry and a slide to the left on exit.
 */
package com.garlenex.ui.fragment.onboarding

import android.os.Build
import android.os.Bundle
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.GridLayoutManager
import android.transition.Slide
import android.view.Gravity
import android.view.View
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.SuggestedCategoryItem
import com.garlenex.ui.adapter.SuggestedCategoryAdapter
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

class SuggestedCategoriesFragment : GoldstarBaseFragment(R.layout.fragment_suggested_items), OnItemClickListener {

    companion object {
        fun newInstance(): SuggestedCategoriesFragment {
            val fragment = SuggestedCategoriesFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With overlap disabled, the enter transition waits for the outgoing fragment's
                // exit to finish instead of running alongside it.
                fragment.allowEnterTransitionOverlap = false
                fragment.allowReturnTransitionOverlap = false
                fragment.enterTransition = Slide(Gravity.RIGHT)
                fragment.exitTransition = Slide(Gravity.LEFT)
            }
            return fragment
        }
    }

    /**
     * This holds the items together with their selection flags; saveState stores this list object
     * itself under the key.
     */
    val categories = ArrayList<SuggestedCategoryItem>()
    private val stateKey = "suggestedCategories"

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // The list is filled only when empty, so items already held are not appended a second
            // time.
            if (categories.isEmpty()) {
                // The safe cast gives null for a missing key or a value that is not an ArrayList;
                // because of erasure it cannot check the element type.
                categories.addAllIfNotNull(map[stateKey] as? ArrayList<SuggestedCategoryItem>)
            }
        } catch (e: Exception) {
            // A restore failure is logged and swallowed, and if the list is still empty,
            // onViewCreated loads it from the repository.
            LogUtil.e(fragmentTag, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val map = super.saveState()
        map[stateKey] = categories
        return map
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        analytics.trackScreenView(activity, Analytics.suggestedCategoriesScreen)
        // Passing false makes the slide transitions treat the grid's children one by one instead
        // of moving the grid as a single block.
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.let { ViewGroupCompat.setTransitionGroup(it, false) }
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.addItemDecoration(GridItemSeparator())
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.recyclerView?.layoutManager =
                GridLayoutManager(activity, if (isSw600Dp(activity)) 3 else 2)
        // An empty list means nothing was restored, so the categories are fetched; otherwise the
        // restored items keep their selections.
        if (categories.isEmpty()) {
            loadCategories()
        } else {
            showCategories()
        }
    }

    private fun loadCategories() {
        async(this) {
            // Every category starts unselected, and it replaces any earlier contents.
            val it = repository.getCategories().map { cat -> SuggestedCategoryItem(cat, isSelected = false) }
            categories.clear()
            categories.addAllIfNotNull(it)
            showCategories()
        }.onError {
            hideLoadingView()
            showFragmentErrorAlert(it, "Error getting categories, try again later")
        }
    }

    private fun showCategories() {
        // A fresh adapter is built over the current list each time, whether it was loaded or
        // restored.
        hideLoadingView()
        view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter =
                SuggestedCategoryAdapter(categories, this)
    }

    override fun onItemClick(view: View?, position: Int) {
        // This toggles in place: the first tap turns false to true and the second turns it back;
        // position indexes the list directly.
        categories[position].isSelected = !categories[position].isSelected
        // Only the tapped cell is rebound, not the whole grid.
        this.view?.findViewById<FixedRecyclerView>(R.id.recyclerView)?.adapter?.notifyItemChanged(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
