/*
 * Picks where an observed Event takes place and publishes it to a MediatorLiveData as
 * EventLocationData. It uses VenueData when the venue's street address passes isNotNullOrBlank,
 * otherwise LocationData when the event's own location address does, otherwise null. Both kinds
 * carry the event's website. The choice runs in a main-dispatcher coroutine, and any failure is
 * logged.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EventMapSuspend1Observer<T>(
    private val label: MediatorLiveData<EventLocationData?>
) : Observer<Event?> {
    override fun onChanged(it: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    val addressLine = it?.venue?.address?.streetAddress
                    val venue = it?.venue
                    val locationData =
                        if (addressLine.isNotNullOrBlank() && it != null && venue != null) {
                            EventLocationData.VenueData(
                                venue,
                                it.website
                            )
                        }
                        else {
                            val locationAddressLine =
                                it?.location?.streetAddress
                            if (locationAddressLine.isNotNullOrBlank() && it != null) {
                                // The let gives LocationData a non-null location; a null location
                                // makes this branch yield null.
                                it.location?.let { location ->
                                    EventLocationData.LocationData(
                                        location,
                                        it.website
                                    )
                                }
                            }
                            else null
                        }
                    // A null result clears the label, so an event with neither address replaces
                    // any earlier location.
                    label.setValue(locationData)
                }
            } catch (t: Throwable) {
                logError(
                    "Error running function in LiveData.mapDistinct",
                    t
                )
            }
        }
    }
}
