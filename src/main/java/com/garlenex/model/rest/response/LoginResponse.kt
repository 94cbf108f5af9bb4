/*
 * Carries a login result read by Gson: access token, username and expires_in, which defaults to
 * zero.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(

    @SerializedName("access_token")
    val accessToken: String? = null,
    val username: String? = null,

    @SerializedName("expires_in")
    val expiresIn: Long = 0

)
