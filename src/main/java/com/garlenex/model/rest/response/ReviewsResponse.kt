/*
 * Holds an embedded review list plus the total count read from the total_entries key; they default
 * to an empty list and zero.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Review
import com.google.gson.annotations.SerializedName

@Resource
data class ReviewsResponse(
        @SerializedName("total_entries") var totalEntries: Int = 0,

        @Embedded
        var reviews: List<Review> = mutableListOf())
