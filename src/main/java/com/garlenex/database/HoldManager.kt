package com.garlenex.database

import com.garlenex.model.rest.bean.Hold

/**
 * A class that stores holds.
 *
 * @property holds the map of holds
 *
 * @constructor Creates the Hold Manager
 */
class HoldManager {
    /**
     * Keyed by hold id; adding a hold with an existing id replaces the older one.
     */
    private val holds = mutableMapOf<Int, Hold>()

    /**
     * Removes a hold.
     *
     * @param id the id of the hold
     * @return the hold
     */
    fun removeHold(id: Int): Hold? {
        // Returns null when no hold has this id.
        return holds.remove(id)
    }

    /**
     * Removes all of the holds.
     */
    fun clearHolds() {
        holds.clear()
    }

    /**
     * Finds a hold by id.
     *
     * @param id the id
     * @return the optional hold
     */
    fun findHoldById(id: Int): Hold? {
        return holds[id]
    }

    /**
     * Adds a hold.
     *
     * @param hold the hold to add
     */
    fun addHold(hold: Hold) {
        holds[hold.id] = hold
    }

    /**
     * Set all of the holds.
     *
     * @param holds the holds to set
     */
    fun setHolds(holds: List<Hold>) {
        this.holds.clear()
        // If the list repeats an id, the last hold with that id is kept.
        holds.forEach { this.holds[it.id] = it }
    }
}
