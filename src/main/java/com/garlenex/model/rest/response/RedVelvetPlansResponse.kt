package com.garlenex.model.rest.response

import com.garlenex.k.f.b_2
import com.garlenex.k.f.c_2
import com.garlenex.model.rest.bean.AllRedVelvetPlans
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@c_2
data class RedVelvetPlansResponse(val plans: AllRedVelvetPlans? = null,
									   @SerializedName("first_bill_date") val firstBillDate: String? = null,
									   @b_2 private val self: HALLink? = null)
{
	/**
	 * Only the href of the private self link is exposed; returns null when the response carries no
	 * self link.
	 */
	fun getSelfLink(): String? = self?.href
}
