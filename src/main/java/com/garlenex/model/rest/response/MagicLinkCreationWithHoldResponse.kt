/*
 * Holds a hold's numeric id from hold_id, its optional link and the errors from one response.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class MagicLinkCreationWithHoldResponse(

    @SerializedName("hold_id")
    var holdId: Int,

    var holdLink: String?,

    var errors: ErrorResponse
        
)
