package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

/**
 * The gift part of a purchase: who it was sent to, when, and the link that sends the e-mail again.
 */
@Resource
data class Gift(
    var email: String? = null,
    @SerializedName("sent_on")
    var sentOn: String? = null,
    @Link
    @SerializedName("resend_email")
    var resendEmailLink: String? = null
)
