/*
 * Holds a seating style's title and body, both optional and defaulting to null.
 */
package com.garlenex.model.rest.bean

data class SeatingStyle(val title: String? = null, val body: String? = null)
