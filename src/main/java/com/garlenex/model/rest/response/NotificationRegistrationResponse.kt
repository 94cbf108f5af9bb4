/*
 * Holds a registration id and two preference flags read by Gson, defaulting to zero and false,
 * plus a fixed sample instance.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

data class NotificationRegistrationResponse(

    val id: Int = 0,

    @SerializedName("lifecycle_preference")
    val lifecyclePreference: Boolean = false,

    @SerializedName("promotional_preference")
    val promotionalPreference: Boolean = false

) {

    companion object {

        /**
         * Sample: id 802, lifecycle preference true, promotional false.
         */
        fun createMockResponse() = NotificationRegistrationResponse(802, true, false)
    }

}
