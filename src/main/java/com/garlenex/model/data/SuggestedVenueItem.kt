/*
 * Pairs a suggested venue with its optional star and a selection flag.
 */
package com.garlenex.model.data

import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue

data class SuggestedVenueItem(
    val venue: Venue? = null,
    var star: Star? = null,
    var isSelected: Boolean = false
)
