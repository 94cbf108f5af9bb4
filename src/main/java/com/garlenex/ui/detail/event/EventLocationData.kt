/*
 * Models an event's place as either a Venue or a Location, each paired with an optional website.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Location
import com.garlenex.model.rest.bean.Venue

sealed class EventLocationData {
    data class VenueData(
        val venue: Venue,
        val website: String?
    ) : EventLocationData()

    data class LocationData(
        val location: Location,
        val website: String?
    ) : EventLocationData()
}
