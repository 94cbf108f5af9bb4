/*
 * Holds a membership billing response: three dates kept as unparsed strings, a plan name, trial
 * and auto-renew flags, a cycle length and an embedded credit card, with Gson mapping snake_case
 * JSON keys, including ones ending in a question mark, onto the properties.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.CreditCard
import com.google.gson.annotations.SerializedName

/**
 * When a key is missing, inTrial and autoRenew stay false and billingCycleLength stays zero, so
 * callers cannot tell a missing value from false or zero.
 */
@Resource
data class RedVelvetResponse(@SerializedName("next_bill_date") val nextBillDate: String? = null,
								  @SerializedName("end_of_membership_date") val endOfMembershipDate: String? = null,
								  @SerializedName("grace_period_end") val gracePeriodEnd: String? = null,
								  val plan: String? = null,
								  @SerializedName("in_trial?") val inTrial: Boolean = false,
								  @SerializedName("auto_renew?") val autoRenew: Boolean = false,
								  @SerializedName("billing_cycle_length") val billingCycleLength: Long = 0,
								  @Embedded @SerializedName("credit_card") val creditCard: CreditCard? = null)
