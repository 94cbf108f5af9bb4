/*
 * Records how saving ended: with a chosen plan, possibly cancelling, or with none.
 */
package com.garlenex.ui.redvelvet

sealed class RedVelvetFinishedState {
    class FinishedWithSelection(val cancelling: Boolean) : RedVelvetFinishedState()
    class FinishedWithNoSelection() : RedVelvetFinishedState()

}
