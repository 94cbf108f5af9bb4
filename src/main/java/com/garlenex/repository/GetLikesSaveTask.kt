/*
 * Stores the item behind each star in the local database. Events and venues each go to their own
 * save call, and any other starrableType is skipped.
 */
package com.garlenex.repository

import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.response.StarsResponse

internal class GetLikesSaveTask(
    private val response: StarsResponse,
    private val repository: Repository
) {
    suspend fun invoke() {
        try {
            response.stars.forEach { star ->
                when (star.starrableType) {
                    Starrable.eventType -> {
                        // The safe cast passes null when the item is not an Event, and ticket
                        // drilldown is never saved from here.
                        repository.database.saveEvent(
                            (star.starrableItem as? Event),
                            saveTicketDrilldown = false
                        )
                    }

                    Starrable.venueType -> {
                        repository.database.saveVenue(
                            (star.starrableItem as? Venue)
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // A failure partway through the list is logged and swallowed, so items after the
            // failing star are not saved.
            repository.logError("Error saving starrable locally", e)
        }
    }
}
