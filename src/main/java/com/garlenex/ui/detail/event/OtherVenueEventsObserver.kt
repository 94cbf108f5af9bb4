/*
 * For each emitted Event, loads the other events held at the same venue from the view model's
 * repository, keeps those with upcoming shows, and publishes them with a title built from the
 * venue name. The job field links successive emissions: each new event cancels the previous load,
 * so a slow older result cannot overwrite a newer one.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class OtherVenueEventsObserver(private val data:MediatorLiveData<OtherVenueEventsData?>, private val viewModel: EventViewModel, private val application: Application) : Observer<Event?> {

    /**
     * Load started by the most recent onChanged, cancelled when the next event arrives.
     */
    private var job: Job? = null

    override fun onChanged(value: Event?) {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {

                    // A missing event or venue clears the data instead of leaving the previous
                    // venue's list on screen.
                    val event = value ?: run {
                        data.value = null
                        return@runWithContext
                    }

                    val venue = event.venue ?: run {
                        data.value = null
                        return@runWithContext
                    }

                    val otherEventsAtVenue = viewModel.repository.getOtherEventsAtVenue(eventId = event.id, venueId = venue.id)

                    // Events whose upcomingShows is null or empty are dropped, so three results
                    // with one lacking shows publish two.
                    val upcomingEvents = otherEventsAtVenue
                        .filter { !it.upcomingShows.isNullOrEmpty() }

                    data.value = OtherVenueEventsData(application.getString(2131887022, venue.name), upcomingEvents)
                }
            } catch (e: Throwable) {
                logError("Error running function in LiveData.mapDistinct", e)
                // Cancellation means a newer onChanged has taken over, so only other errors clear
                // the data.
                if (e !is CancellationException) data.value = null
            }
        }
    }

}
