/*
 * Magic link token plus client id and secret, each defaulting to null.
 */
package com.garlenex.model.rest.request

data class MagicLinkLoginRequest (
    val magic_link_token: String? = null,
    val client_id: String? = null,
    val client_secret: String? = null
)
