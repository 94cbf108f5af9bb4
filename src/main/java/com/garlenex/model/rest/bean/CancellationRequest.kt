/*
 * Pairs a claim id with a quantity; Gson maps claimId to the JSON key claim_id.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class CancellationRequest(
        @SerializedName("claim_id")
        val claimId: Int = 0,

        val quantity: Int = 0
)
