/*
 * Wraps the postal codes embedded in a response under the postal_codes key, defaulting to an empty
 * list.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.PostalCode
import com.google.gson.annotations.SerializedName

@Resource
data class PostalCodesResponse(
        @Embedded
        @SerializedName("postal_codes")
        val postalCodes: List<PostalCode> = emptyList()
)
