package com.garlenex.ui.detail.ticket

import com.garlenex.util.showFragmentErrorAlert

/**
 * Callback for the purchase attendance result or error
 */
internal class TicketFragmentAttendanceCallback(private val fragment : TicketFragment,
                                                private val purchaseId : Int)
    : (Throwable?) -> Unit {

    /**
     * Given a result of the purchase attendance call,
     * flag the ticket view model and move the purchase to the attended ones,
     * otherwise show an error.
     */
    override fun invoke(throwable: Throwable?) {
        // A null throwable means the attendance call succeeded, so the gift flag is set before the
        // purchase moves from the upcoming to the attended tickets.
        if (throwable == null) {
            fragment.ticketViewModel.giftSentLiveData.value = true
            fragment.allTicketsViewModel.moveUpcomingToPast(purchaseId)
        } else {
            // Any other result shows an error alert on the fragment instead.
            fragment.showFragmentErrorAlert(
                throwable,
                fragment.getString(2131887450))
        }
    }

}
