/*
 * Carries Facebook credentials and client identifiers for a login request; grant_type sits in the
 * class body, outside equals, hashCode, copy and toString.
 */
package com.garlenex.model.rest.request

data class FacebookLoginRequest(val username: String? = null,
                                val facebook_id: String?= null,
                                val oauth_access_token: String? = null,
                                val client_id: String? = null,
                                val client_secret: String? = null) {
    //Making grant_type type Password directly for facebook
    private val grant_type: String = "password"
}
