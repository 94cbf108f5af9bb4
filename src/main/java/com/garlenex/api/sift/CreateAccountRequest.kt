/*
 * Event body for account creation, serialized by Gson under the keys its annotations name. The
 * type defaults to the create-account event, and email and postal code may be null.
 */
package com.garlenex.api.sift

import com.google.gson.annotations.SerializedName

data class CreateAccountRequest(
    @SerializedName("\$type")
    private val type: String = "\$create_account",
    @SerializedName("\$api_key")
    private val apiKey: String,
    @SerializedName("\$user_id")
    private val userId: String,
    @SerializedName("\$user_email")
    private val userEmail: String?,
    @SerializedName("postal_code")
    private val postalCode: String?
)
