/*
 * Maps an observed Event to the EventShowData that drives the upcoming-shows preview and writes it
 * to a MediatorLiveData from a main-thread coroutine. A failed cast or any other throwable is
 * logged rather than propagated.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public class EventViewModelMapDistinct13(private val liveData: MediatorLiveData<EventShowData>) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    val event = t as Event?
                val upcomingShows = event?.upcomingShows
                // Branches are checked in order. A lottery event with no upcoming shows is hidden.
                // A sold-out event yields EventShowData(true) even when shows exist. Otherwise a
                // non-null list gives a preview. A null event or null list sets null.
                liveData.value = when {
                    event != null && event.isLottery && upcomingShows.isNullOrEmpty() -> EventShowData(false, isVisible = false)
                    event?.isSoldOut() == true -> EventShowData(true)
                    event != null && upcomingShows != null -> {
                        // Preview only the first three shows
                        val shows = upcomingShows
                            .subList(0, 3.coerceAtMost(upcomingShows.size))
                            .map { ShowInfo(it, event) }
                        // For example, five shows give the first three and hasMore true, while
                        // exactly three give all three and hasMore false.
                        EventShowData(false, shows = shows,
                            hasMore = upcomingShows.size > 3
                        )
                    }
                    else -> null
                }
            }
            } catch (t: Throwable) {
                logError(this, "Error running function in LiveData.mapDistinct", t, false)
            }
        }
    }
}
