/*
 * Holds one page of tips with a total entry count and optional next and previous links, whose
 * hrefs are the only part callers can read.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Tip
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class TipsResponse(

    @SerializedName("total_entries")
    var totalEntries: Int = 0,

    @Embedded
    var tips: List<Tip> = mutableListOf(),

    @Link
    private var next: HALLink? = null,

    @Link
    private var previous: HALLink? = null

) {

    /**
     * Yields null when no next link was set.
     */
    fun getNextLink(): String? = next?.href

    /**
     * Yields null when no previous link was set.
     */
    fun getPreviousLink(): String? = previous?.href

}
