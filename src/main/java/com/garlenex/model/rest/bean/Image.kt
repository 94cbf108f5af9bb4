/*
 * Holds an image's filename and two JSON-read URLs, whose getters return them with every backslash
 * removed.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class Image(
    val filename: String? = null,
    @SerializedName("full_url")
    private val fullUrl: String? = null,
    private val url: String? = null
) {
    fun getFullUrl(): String? = fullUrl?.replace("\\", "")
    fun getUrl(): String? = url?.replace("\\", "")
}
