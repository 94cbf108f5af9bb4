package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class Photo(@SerializedName("full_url") private val rawFullUrl: String? = null,
                 val filename: String? = null,
                 @SerializedName("url") private val rawUrl: String? = null) {

    /**
     * Removes each doubled backslash from the raw URL; a single backslash is kept.
     */
    val fullUrl: String?
        get() = rawFullUrl?.replace("\\\\", "")

    val url: String?
        get() = rawUrl?.replace("\\\\", "")

    override fun toString() = "Photo(fullUrl=$rawFullUrl, filename=$filename, url=$rawUrl)"

}
