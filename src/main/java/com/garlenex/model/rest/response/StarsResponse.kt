/*
 * Models a star listing with its total count, the embedded stars and a private next HAL link that
 * callers read through a string property.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class StarsResponse(
        @SerializedName("total_entries") var totalEntries: Int = 0,

        @Embedded
        var stars: List<Star> = mutableListOf(),

        @Link
        private val next: HALLink? = null) {

    /**
     * Gives the next link's href, or null when that link is missing.
     */
    val nextLink : String?
        get() = next?.href
}
