/*
 * Maps each plan choice to the plan name sent when saving. MONTHLY, QUARTERLY and YEARLY read
 * their names from the plans response, and CANCEL yields its own lowercase name.
 */
package com.garlenex.ui.redvelvet

import com.garlenex.model.rest.response.RedVelvetPlansResponse

enum class RedVelvetSelection {
    MONTHLY,
    QUARTERLY,
    YEARLY,
    NONE,
    CANCEL;

    fun getPlanNameFor(redVelvetPlansResponse: RedVelvetPlansResponse?): String? {
        // A null response or a missing plan gives null, as does NONE through the else branch, and
        // a null name stops the save.
        return when (toString()) {
            MONTHLY.toString() -> redVelvetPlansResponse?.plans?.monthly?.planName
            QUARTERLY.toString() -> redVelvetPlansResponse?.plans?.quarterly?.planName
            YEARLY.toString() -> redVelvetPlansResponse?.plans?.yearly?.planName
            CANCEL.toString() -> CANCEL.toString().toLowerCase()
            else -> null
        }
    }
}
