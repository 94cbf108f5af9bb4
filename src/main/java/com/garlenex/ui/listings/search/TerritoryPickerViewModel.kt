/*
 * Holds the territory picker's state and fills it from the repository inside an async block.
 * setRepository must run before loadTerritories, since repository is lateinit. A successful load
 * replaces the list and clears the error; a failure keeps the old list and stores the error for
 * the fragment to show.
 */
package com.garlenex.ui.listings.search

import android.app.Application

import com.garlenex.R
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.util.LogUtil
import com.garlenex.util.async

class TerritoryPickerViewModel(app: Application) : GoldstarAppViewModel(app) {
    private lateinit var repository: Repository

    /**
     * Starts with an empty list and no error, so hasNoTerritories stays true until a load
     * succeeds.
     */
    val state = NonNullMutableLiveData(TerritoryPickerState())

    fun setRepository(repository: Repository) {
        this.repository = repository
    }

    fun hasNoTerritories(): Boolean {
        return state.value.territories.isEmpty()
    }

    fun loadTerritories() {
        async(this) {
                    // An empty list still gets the current row and both headers.
                    val territories = repository.getTerritories()

                    // Current territory first, then popular ones, then all sorted by name
                    val s: MutableList<TerritoryItem> = ArrayList<TerritoryItem>().apply {
                        add(TerritoryItem(territory=repository.getCurrentTerritory()))
                        add(TerritoryItem(header=getApplication<Application>().getString(R.string.popular_locations)))
                        // Popular territories keep the repository's order, and each of them
                        // appears again in the sorted full list below.
                        addAll(territories.filter { it.popular }.map { TerritoryItem(territory = it) })
                        add(TerritoryItem(header=getApplication<Application>().getString(R.string.all_locations)))
                        addAll(territories.sortedBy { it.name }.map {TerritoryItem(territory=it)})
                    }

                    state.value = state.value.copy(territories = s, error = null)
                }
                .onError {
                    LogUtil.error(javaClass.simpleName, "Error getting territories", it)
                    state.value = state.value.copy(error = it)
                }
    }
}
