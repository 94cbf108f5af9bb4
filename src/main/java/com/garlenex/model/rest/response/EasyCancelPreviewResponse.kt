/*
 * Describes a cancellation preview: whether it is partial, the individual cancellation requests,
 * an optional embedded receipt, and a private link for carrying out the cancellation.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.CancellationRequest
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Resource
data class EasyCancelPreviewResponse(
        @SerializedName("partial?") var partial: Boolean = false,
        @SerializedName("cancellation_requests") var cancellationRequests: List<CancellationRequest> = ArrayList(),
        @Embedded var receipt: Receipt? = null,
        @Link private val perform: HALLink? = null) {

    /**
     * Returns the perform link's href, or null when that link is absent.
     */
    fun getPerformLink(): String? = perform?.href
}
