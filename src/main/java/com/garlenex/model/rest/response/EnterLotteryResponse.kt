/*
 * Holds the success message from a lottery entry, null when unset.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class EnterLotteryResponse(
        @SerializedName("success_message") val successMessage: String? = null)
