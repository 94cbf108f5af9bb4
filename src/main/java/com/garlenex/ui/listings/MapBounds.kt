package com.garlenex.ui.listings

/**
 * Bounds of a visible map region, given by its northeast and southwest corners.
 */
data class MapBounds(
     val neCoordsLat: Double = 0.0,
     val neCoordsLng: Double = 0.0,
     val swCoordsLat: Double = 0.0,
     val swCoordsLng: Double = 0.0
)
