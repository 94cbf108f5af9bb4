package com.garlenex.util

import android.view.View

import com.garlenex.ui.GoldstarBaseActivity

internal object SupportLinkClickable {
    fun openSupportPage(view: View) {
        val context = view.context

        // A context that isn't a GoldstarBaseActivity is passed as null.
        GeneralUtil.instance.openUrlInCustomTab((context as? GoldstarBaseActivity), "https://help.example/support/tickets/new/")
    }
}
