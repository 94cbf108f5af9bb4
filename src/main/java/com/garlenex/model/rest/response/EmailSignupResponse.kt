/*
 * Holds the user id and message returned by an email signup.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class EmailSignupResponse(
        @SerializedName("user_id") val userId: String? = null,
        val message: String? = null)
