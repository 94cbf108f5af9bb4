/*
 * Wraps the list of suggested venues, which is empty by default when none are given.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.bean.Venue

data class SuggestedVenuesResponse(
    val venues: List<Venue> = mutableListOf()
)
