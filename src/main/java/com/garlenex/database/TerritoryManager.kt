package com.garlenex.database

import com.garlenex.model.rest.bean.Territory

/**
 * A class that stores territories.
 *
 * @property territories a territories list
 * @property primaryTerritory the primary territory
 * @property secondaryTerritory the secondary territory
 *
 * @constructor Creates the territory manager
 */
class TerritoryManager {
    private val territories = mutableListOf<Territory>()
    private var primaryTerritory: Territory? = null
    private var secondaryTerritory: Territory? = null

    /**
     * Determines whether any territories exist
     *
     * @return whether any territories exist
     */
    fun hasTerritories() = territories.isNotEmpty()

    /**
     * Reset the territory manager.
     */
    fun reset() {
        territories.clear()
        primaryTerritory = null
        secondaryTerritory = null
    }

    /**
     * Get the secondary territory.
     *
     * @return the secondary territory
     */
    fun getSecondaryTerritory(): Territory? {
        return secondaryTerritory
    }

    /**
     * Get the primary territory.
     *
     * @return the primary territory
     */
    fun getPrimaryTerritory(): Territory? {
        return primaryTerritory
    }

    /**
     * Get the territories
     *
     * @return the territories
     */
    fun getTerritories(): List<Territory> {
        // A copy, so callers cannot change the stored territories.
        return territories.toList()
    }

    /**
     * Sets the territories.
     *
     * @param terrs the territories to set
     */
    fun setTerritories(terrs: List<Territory>) {
        // reset also clears the primary and secondary territories. Set them after calling this, or
        // they are lost.
        reset()
        territories.addAll(terrs)
    }

    /**
     * Sets the secondary territory.
     *
     * @param territory the territory to set
     */
    fun setSecondaryTerritory(territory: Territory?) {
        // Not checked against the territories list; any territory or null is accepted.
        secondaryTerritory = territory
    }

    /**
     * Set the primary territory.
     *
     * @param territory the territory to set
     */
    fun setPrimaryTerritory(territory: Territory?) {
        // Not checked against the territories list; any territory or null is accepted.
        primaryTerritory = territory
    }
}
