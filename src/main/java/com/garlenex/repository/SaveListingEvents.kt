/*
 * Saves each listing of a response as an event in the local database, in list order; a null
 * response or listing list saves nothing, and any throwable is logged rather than rethrown.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.ListingsResponse

internal suspend fun saveListingEvents(
    response: ListingsResponse?,
    context: Repository
) {
    try {
        (response?.listings?.toMutableList() ?: mutableListOf()).apply {
            forEachIndexed { listingIndex, event ->
                set(
                    listingIndex,
                    context.database.saveEvent(event, false)
                )
            }
        }
    } catch (e: Throwable) {
        logFailure(context, "Error saving events locally", e)
    }
}
