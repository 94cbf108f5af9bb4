/*
 * Page-view event body serialized by Gson. Unlike the other events, its default type name has no
 * dollar prefix, and view_name is sent unprefixed.
 */
package com.garlenex.api.sift

import com.google.gson.annotations.SerializedName

data class PageViewRequest(
    @SerializedName("\$user_id")
    private val userId: String,
    @SerializedName("\$type")
    private val type: String = "page_view",
    @SerializedName("\$api_key")
    private val apiKey: String,
    @SerializedName("view_name")
    private val viewName: String
)
