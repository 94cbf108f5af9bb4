/*
 * Gson-mapped mailing list entry; only the subscription flag is mutable, the other fields are
 * read-only with defaults.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class MailingList(

        val id: Int = 0,

        val name: String? = null,

        val headline: String? = null,

        val description: String? = null,

        @SerializedName("is_subscribed")
        var isSubscribed: Boolean = false
) {


}
