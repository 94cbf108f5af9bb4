/*
 * Declares the map screen's view contract: showing or hiding an event list, empty by default.
 */
package com.garlenex.ui.listings.map

import com.garlenex.model.rest.bean.Event

class MapContracts {
    interface View {
        fun setEventListVisible(visible: Boolean, events: List<Event> = listOf())
    }
}
