/*
 * Loads the shows for one event in a coroutine tied to the view model and publishes either the
 * list or the failure through two separate LiveData fields, so observers need to watch both.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class ShowtimesViewModel(private val repository: Repository,
                         private val eventId: Int,
                         private val eventHref: String?) : GoldstarViewModel() {
    val shows = MutableLiveData<List<ShowInfo>>()
    val error = MutableLiveData<Throwable>()

    fun getShows() {
        viewModelScope.launch {
            try {
                // Each returned item is wrapped with an Event built from just eventId.
                val items = repository.getShowsForEventId(eventId, eventHref).map {
                    ShowInfo(it, Event(eventId))
                }
                shows.postValue(items)
            } catch (t: Throwable) {
                logError("Error getting shows for event", t)
                error.postValue(t)
            }
        }
    }
}
