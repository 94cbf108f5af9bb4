/*
 * Holds a city and a state; either value may be null.
 */
package com.garlenex.model.google

data class CityStateResponse(
    val city: String?,
    val state: String?
)
