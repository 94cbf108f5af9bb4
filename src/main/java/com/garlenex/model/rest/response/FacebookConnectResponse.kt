/*
 * Gson reads the facebook_id key into a list of strings, empty by default.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class FacebookConnectResponse (
        @SerializedName("facebook_id") val facebookId: List<String> = ArrayList()
)
