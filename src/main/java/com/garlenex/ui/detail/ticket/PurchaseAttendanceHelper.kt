/*
 * Handles marking a purchase as attended: a check for voucher fulfillment, a confirmation dialog,
 * and the repository call that records attendance. The dialog does not call setPurchaseAsAttended
 * itself; it only runs the callback passed in when Yes is tapped.
 */
package com.garlenex.ui.detail.ticket

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.analytics
import com.garlenex.api.graphql.wrap
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.repository
import com.garlenex.util.logError
import com.garlenex.util.tintButtonsOnShow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PurchaseAttendanceHelper {

    fun isVoucherPurchase(purchase: Purchase?): Boolean {
        // The match ignores case, so "Voucher" also counts, and a null purchase or fulfillment
        // method gives false.
        return purchase?.fulfillmentMethod?.equals("voucher", ignoreCase = true) ?: false
    }

    fun setPurchaseAsAttended(
        purchaseId: Int,
        scope: CoroutineScope,
        onCompletion: (Throwable?) -> Unit
    ) {
        scope.launch {
            try {
                // The page view is tracked only after the repository call returns without
                // throwing, and a failure in tracking also goes to the catch.
                repository.setPurchaseAsAttended(purchaseId); analytics.trackPageView(
                    Analytics.userSetPurchaseAttendedEvent
                )
                onCompletion(null)
            } catch (error: Throwable) {
                // Only the log gets the wrapped error, and onCompletion receives the original one.
                logError("Error setting purchase as attended", error.wrap("Error marking purchase as attended"))
                onCompletion(error)
            }
        }
    }

    fun presentAttendanceDialog(
        context: Context,
        onYesClicked: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_voucher_attendance_title)
            .setMessage(R.string.dialog_voucher_attendance_message)
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                onYesClicked()
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
            .tintButtonsOnShow()
            .show()
    }
}
