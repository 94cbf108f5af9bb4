/*
 * Holds one snapshot of the Red Velvet screen: the loaded user, membership info and plans, the
 * in-progress flag, how saving ended, and separate load and save errors.
 */
package com.garlenex.ui.redvelvet

import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.RedVelvetPlansResponse
import com.garlenex.model.rest.response.RedVelvetResponse

/**
 * The view model publishes changed copies of this snapshot instead of editing the current value.
 */
data class RedVelvetState(
        var account: User? = null,
        var redVelvetInfo: RedVelvetResponse? = null,
        var redVelvetPlans: RedVelvetPlansResponse? = null,
        var isProcessingRedVelvet: Boolean = false,
        var redVelvetFinishedState: RedVelvetFinishedState? = null,
        var initError: Throwable? = null,
        var processingError: Throwable? = null
)
