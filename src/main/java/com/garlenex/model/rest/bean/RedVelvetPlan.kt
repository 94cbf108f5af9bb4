/*
 * Describes one subscription plan for Gson, whose SerializedName annotations map snake_case JSON
 * keys such as cycle_length and monthly_cost onto camelCase properties, plus a nested Source enum
 * with three constants.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties use their own names as keys; numbers default to zero and strings to null.
 */
data class RedVelvetPlan(
                         @SerializedName(value = "cycle_length")
                         val cycleLength: Long = 0,
                         val price: String? = null,
                         val cycle: String? = null,
                         @SerializedName(value = "cycle_unit")
                         val cycleUnit: String? = null,
                         val term: String? = null,
                         @SerializedName(value = "monthly_cost")
                         val monthlyCost: Double = 0.00,
                         @SerializedName(value = "plan_name")
                         val planName: String? = null) {
    /**
     * The constants carry no data, so only their names and ordinals tell them apart.
     */
    enum class Source {
        CHECKOUT,
        LANDING_PAGE,
        // the older comp queue's sign-up (RedVelvetCompSignupConfirmFragment)
        UNLIMITED_COMPS
    }
}
