package com.garlenex.ui.detail.ticket

import androidx.lifecycle.viewModelScope

/**
 * Action to occur on a particular ticket when attendance has been confirmed
 */
internal class TicketFragmentAttendanceAction(private val fragment : TicketFragment)
    : () -> Unit {

    /**
     * If no purchase is loaded yet, no attendance call is sent.
     */
    override fun invoke() {

        // Get the current purchase
        fragment.ticketViewModel.purchaseLiveData.value?.also {

            // Send a set attendance call for this purchase
            val purchaseId = it.id
            // The call runs in the ticket view model's scope, so it is cancelled when that view
            // model is cleared.
            PurchaseAttendanceHelper.setPurchaseAsAttended(
                purchaseId,
                fragment.ticketViewModel.viewModelScope,
                TicketFragmentAttendanceCallback(fragment, purchaseId)
            )
        }
    }

}
