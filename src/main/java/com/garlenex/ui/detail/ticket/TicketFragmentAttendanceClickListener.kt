package com.garlenex.ui.detail.ticket

import android.view.View

/**
 * Click listener asking to confirm the attendance of the current purchase
 */
internal class TicketFragmentAttendanceClickListener(private val fragment: TicketFragment)
    : View.OnClickListener {

    /**
     * Show the attendance warning before setting the attendance of this purchase
     */
    override fun onClick(v: View) {

        // Show the attendance dialog with the attendance action
        PurchaseAttendanceHelper.presentAttendanceDialog(
            v.context,
            TicketFragmentAttendanceAction(fragment))
    }

}
