/*
 * Groups two header texts with a list of events into one value.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Event

data class OtherArtistEventsData(val moreHeaderText: String, val otherEventsHeaderText: String, val events: List<Event>)
