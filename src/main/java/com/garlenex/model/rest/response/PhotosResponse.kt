/*
 * Pairs a total count from total_entries with the embedded photo list, defaulting to zero and an
 * empty list.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Photo
import com.google.gson.annotations.SerializedName

@Resource
data class PhotosResponse(

    @SerializedName("total_entries")
    var totalEntries: Int = 0,

    @Embedded
    var photos: List<Photo> = ArrayList()

)
