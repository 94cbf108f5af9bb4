/*
 * Holds a map area's northeast and southwest corners and returns each corner as a latitude,
 * longitude pair.
 */
package com.garlenex.ui.listings.map

data class MapBounds(
    private var neCoordsLat: Double = 0.0,
    private var neCoordsLng: Double = 0.0,
    private var swCoordsLat: Double = 0.0,
    private var swCoordsLng: Double = 0.0
) {
    /**
     * A coordinate of exactly 0.0 counts as unset, so a zero on any of the four values makes this
     * false.
     */
    fun isComplete(): Boolean = (
        neCoordsLat != 0.0
        && neCoordsLng != 0.0
        && swCoordsLat != 0.0
        && swCoordsLng != 0.0
        )

    fun getNeCoords(): Pair<Double, Double> {
        return Pair(neCoordsLat, neCoordsLng)
    }

    fun getSwCoords(): Pair<Double, Double> {
        return Pair(swCoordsLat, swCoordsLng)
    }
}
