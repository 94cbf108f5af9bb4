/*
 * Groups the listings screen's contracts: an immutable State snapshot, the Presenter that loads
 * pages and the ParentView that drives the host screen.
 */
package com.garlenex.ui.listings

import android.content.Context

import com.garlenex.model.data.ListingItem
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.hal.custom.FacetHalLink
import com.garlenex.ui.DetailActivity

import kotlin.Pair

class ListingsContracts {
    /**
     * The defaults describe a screen that is refreshing, with no listings, no facets, a total of
     * zero and no error.
     */
    data class State(
            val listings: List<ListingItem> = emptyList(),
            val facets: ArrayList<ArrayList<FacetHalLink>> = ArrayList(),
            val isRefreshing: Boolean = true,
            val didRefresh: Boolean = true,
            val totalEntries: Int = 0,
            val error: Throwable? = null
    )

    interface Presenter {
        /**
         * reset chooses between a fresh load and the next page; both corners default to null.
         */
        fun getListings(reset: Boolean, topLeft: Pair<Double, Double>? = null, bottomRight: Pair<Double, Double>? = null)
        fun canLoadMore(): Boolean
    }

    interface ParentView {
        fun setMapVisible(visible: Boolean)
        fun updateMenuForMode(isGridMode: Boolean)
        fun showTerritoryPicker()
        fun setDrawerOpen(open: Boolean)
        fun showDatePicker(anchorView: android.view.View?)

        /**
         * By default this starts DetailActivity from the given context with the event's selfLink
         * and id.
         */
        fun openDetail(context: Context, event: Event) {
            context.startActivity(
                DetailActivity.Builder(context)
                    .selfLink(event.selfLink)
                    .id(event.id)
                    .build()
            )
        }
    }
}
