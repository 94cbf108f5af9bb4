/*
 * Login event body, serialized by Gson, carrying only the type, API key and user ID. The type
 * defaults to the login event.
 */
package com.garlenex.api.sift

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("\$type")
    private val type: String = "\$login",
    @SerializedName("\$api_key")
    private val apiKey: String,
    @SerializedName("\$user_id")
    private val userId: String
)
