/*
 * Saves a list of events to the local database without ticket drilldown, and logs and swallows any
 * Throwable so the caller never sees a failure.
 */
package com.garlenex.repository

import com.garlenex.model.rest.bean.Event

internal class GetListingsQLSaveTask(
    private val repository: Repository,
    private val listings: List<Event>,
) {
    suspend fun invoke() {
        try {
            repository.database.saveEvents(
                listings,
                saveTicketDrilldown = false
            )
        } catch (e: Throwable) {
            repository.logError("Error saving events locally", e)
        }
    }
}
