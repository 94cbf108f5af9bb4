/*
 * Holds a search's filter choices (sort key, price ranges, and venue, neighborhood and category
 * ids) that Gson maps from snake_case JSON names and that pass between screens as
 * java.io.Serializable.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class Facet(

        @SerializedName("sort_by")
        var sortBy: String? = null,
        @SerializedName("price_ranges")
        var priceRanges: ArrayList<Range> = ArrayList(),
        @SerializedName("venue_ids")
        var venueIds: ArrayList<Int> = ArrayList(),
        @SerializedName("neighborhoods")
        var neighborhoods: ArrayList<String> = ArrayList(),
        @SerializedName("category_id")
        var categoryId: ArrayList<Int> = ArrayList()
        ) : java.io.Serializable {

    /**
     * Range must be Serializable too, because the parent's priceRanges list is serialized together
     * with Facet; both bounds default to 0f.
     */
    data class Range(

        val from: Float = 0.0f,
        val to: Float = 0.0f
    ) : java.io.Serializable
}
