/*
 * Holds a header text together with a list of events as one value.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Event

data class OtherVenueEventsData(val headerText: String, val events: List<Event>)
