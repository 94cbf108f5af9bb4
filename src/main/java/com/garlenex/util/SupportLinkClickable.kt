/*
 * Opens the support page in a custom tab from a view's context; a context that is not an Activity
 * is passed on as null.
 */
package com.garlenex.util

import android.app.Activity
import android.view.View

internal object SupportLinkClickable {
    fun openSupportPage(view: View) {
        val context = view.context

        GeneralUtil.openUrlInCustomTab((context as? Activity), "https://help.example/support/tickets/new/")
    }
}
