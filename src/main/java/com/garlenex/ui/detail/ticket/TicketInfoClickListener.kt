/*
 * Shows a one-button alert whose title, message and button text come from string resource ids,
 * with buttons tinted once shown.
 */
package com.garlenex.ui.detail.ticket

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garlenex.util.tintButtonsOnShow

/**
 * Click listener showing an alert dialog on the ticket screen
 */
internal class TicketInfoClickListener(val fragment: TicketFragment)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing is shown while the fragment has no activity to build the dialog on.
        fragment.activity?.also {
            AlertDialog.Builder(it)
                .setTitle(2131886995)
                .setMessage(2131886996)
                .setPositiveButton(
                    2131886997,
                    null)
                .create()
                .tintButtonsOnShow()
                .show()
        }

    }

}
