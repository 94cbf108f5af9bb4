/*
 * Email login fields plus client id and secret, each defaulting to null.
 */
package com.garlenex.model.rest.request

data class EmailLoginRequest (
    val username: String? = null,
    val password: String? = null,
    val client_id: String? = null,
    val client_secret: String? = null
)
