/*
 * Holds a response with an AllRedVelvetPlans value, a first bill date read from the
 * first_bill_date key, and a private HAL self link exposed through one accessor.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.AllRedVelvetPlans
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class RedVelvetPlansResponse(val plans: AllRedVelvetPlans? = null,
									   @SerializedName("first_bill_date") val firstBillDate: String? = null,
									   @Link private val self: HALLink? = null)
{
	/**
	 * Returns null when no self link is present; otherwise returns that link's href.
	 */
	fun getSelfLink(): String? = self?.href
}
