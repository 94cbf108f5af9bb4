/*
 * Holds the login method string read by Gson from login_method, plus a link object whose href is
 * exposed as selfLink.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class LoginMethodResponse(
    @SerializedName("login_method")
    var loginMethod: String? = null,

    @Link
    private var self: HALLink? = null

) {

    /**
     * Null when no self link was read or it has no href.
     */
    val selfLink: String?
        get() = self?.href
}
