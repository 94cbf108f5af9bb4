/*
 * Converts GraphQL listing results into Event objects, each built from its listingCard fragment
 * inside runWithContext, and groups events by their location.
 */
package com.garlenex.ui.listings

import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Location
import com.garlenex.util.runWithContext

suspend fun List<ListingResult.Result>.convertToEvents(): List<Event> = toEventList()

private suspend fun List<ListingResult.Result>.toEventList(): List<Event> = runWithContext {
    map { Event(it.fragments.listingCard) }
}

// Groups events by their location, dropping events that have no location.
fun groupEventsByLocation(events: List<Event>): Map<Location, List<Event>> {
    return events
            .groupBy { it.location }
            .mapNotNull { (location, events) -> location?.let { location to events } }
            .toMap()
}
