/*
 * Email signup fields, with postal_code_attributes as a string; all default to null.
 */
package com.garlenex.model.rest.request

data class EmailSignupRequest (
    val email: String? = null,
    val password: String? = null,
    val postal_code_attributes: String? = null
)
