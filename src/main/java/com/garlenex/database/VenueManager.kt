package com.garlenex.database

import com.garlenex.model.rest.bean.Venue

/**
 * A class that stores venues.
 *
 * @property venues map from id -> venue
 *
 * @constructor Creates an venue manager
 */
class VenueManager {
    /**
     * Keyed by venue id; there is no clear or remove, so entries last as long as this manager
     * does.
     */
    private val venues = mutableMapOf<Int, Venue>()

    /**
     * Finds a venue by id.
     *
     * @param id the id
     * @return the optional venue
     */
    fun findVenueById(id: Int): Venue? {
        return venues[id]
    }

    /**
     * Adds a venue.
     *
     * @param venue the venue to add
     */
    fun addVenue(venue: Venue) {
        // A venue with an existing id replaces the stored one.
        venues[venue.id] = venue
    }
}
