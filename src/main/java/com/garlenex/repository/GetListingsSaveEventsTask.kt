/*
 * Saves listings to the local database and logs, rather than throws, any error that occurs.
 */
package com.garlenex.repository

import com.garlenex.model.rest.bean.Event

internal class GetListingsSaveEventsTask(
    private val repository: Repository,
    private val listings: List<Event>,
    private val pageSize: Int
) {
    suspend operator fun invoke() {
        try {
            repository.database.saveEvents(
                listings,
                saveTicketDrilldown = pageSize == 1
            )
        } catch (e: Throwable) {
            repository.logError("Error saving events locally", e)
        }
    }
}
