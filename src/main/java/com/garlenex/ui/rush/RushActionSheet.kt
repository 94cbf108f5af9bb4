/*
 * A closed set of sheet states for the rush flow, where each subclass carries only the data its
 * own sheet needs.
 */
package com.garlenex.ui.rush

sealed class RushActionSheet {
    object Close: RushActionSheet()

    object ShareToUnlock: RushActionSheet()
    class ShowtimeSelection(
        val items: List<RushShowSelectionFragment.ShowTimeDisplayItem>,
        val eventName: String,
        val enabled: Boolean
    ): RushActionSheet()

    /**
     * These fields match the parameters of RushCountdownFragment.newInstance, where a null
     * initialMilliseconds hides the countdown.
     */
    class WaitingRoom(
        val initialMilliseconds: Long?,
        val displayTitle: Boolean,
        val displaySubtitle: Boolean
    ): RushActionSheet()
    class QuantitySelection(
        val allowedQuantities: List<Int>,
        val headerString: String,
        val dismissable: Boolean,
        val showFooter: Boolean
    ): RushActionSheet()
    class LearnMore(val textResId: Int): RushActionSheet()
}
