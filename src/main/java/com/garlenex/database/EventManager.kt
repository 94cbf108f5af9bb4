package com.garlenex.database

import com.garlenex.model.rest.bean.Event

/**
 * A class that stores events.
 *
 * @property events map from id -> event
 *
 * @constructor Creates the event manager
 */
class EventManager {
    /**
     * Keyed by event id, so adding an event whose id is already present replaces the stored one.
     */
    private val events = mutableMapOf<Int, Event>()

    /**
     * Removes all events.
     */
    fun clearEvents() {
        events.clear()
    }

    /**
     * Finds an event by id.
     *
     * @param id the id
     * @return the optional event
     */
    fun findEventById(id: Int): Event? {
        return events[id]
    }

    /**
     * Adds an event.
     *
     * @param event the event to add
     */
    fun addEvent(event: Event) {
        events[event.id] = event
    }

    /**
     * Put events
     *
     * @param events the events to add
     * @param clear if 'true' - removes all existing events
     */
    fun putEvents(events: List<Event>,
                  clear: Boolean
    ) {
        // With clear false the given events merge into the existing map; entries with matching ids
        // are overwritten.
        if (clear) {
            clearEvents()
        }
        events.forEach { this.events[it.id] = it }
    }
}
