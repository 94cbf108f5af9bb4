/*
 * Map screen state: a loading flag plus events grouped by location.
 */
package com.garlenex.ui.listings

import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Location

data class MapResult(
    val isLoading: Boolean = false,
    val listingItems: Map<Location, List<Event>> = emptyMap(),
)
