/*
 * Carries a gift certificate's code, value and type as nullable strings, plus an integer read from
 * value_in_cents that is zero when absent.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource
data class GiftCertificateResponse(
        val code                      : String? = null,
        val value                     : String? = null,
        val type                      : String? = null,
        @SerializedName("value_in_cents")
        val valueInCents              : Int = 0
)
