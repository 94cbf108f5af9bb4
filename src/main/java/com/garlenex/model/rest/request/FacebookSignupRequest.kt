/*
 * Holds nullable Facebook sign-up fields (email, Facebook id, access token, postal code
 * attributes), each defaulting to null.
 */
package com.garlenex.model.rest.request

data class FacebookSignupRequest(val email: String? = null,
                                val facebook_id: String? = null,
                                 val access_token: String? = null,
                                 val postal_code_attributes: String? = null)
