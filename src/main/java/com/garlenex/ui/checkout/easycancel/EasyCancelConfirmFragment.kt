/*
 * Shows the refund preview receipt from the shared view model and starts the refund when the user
 * confirms. The confirm button marks the refund as in progress, turns on the host's loading state
 * and calls performRefund, and the host activity's observer handles the outcome. Because of its
 * casts, the fragment must be hosted by EasyCancelActivity.
 */
package com.garlenex.ui.checkout.easycancel

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.ui.custom.ReceiptView
import com.garlenex.ui.fragment.GoldstarBaseFragment

class EasyCancelConfirmFragment : GoldstarBaseFragment() {
    private lateinit var viewModel: EasyCancelViewModel

    override fun getLayoutId(): Int = R.layout.fragment_easy_cancel_confirm

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fade enter transition is set before super.onCreate and only on API 21 and above,
        // where the framework transition classes exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = android.transition.Fade()
        }

        super.onCreate(savedInstanceState)

        activity?.let {
            // Scoped to the activity, so this is the same instance the activity observes. The
            // viewModel field stays unset if no activity is attached.
            viewModel = ViewModelProviders.of(it).get(EasyCancelViewModel::class.java)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        app.analytics.trackScreen(activity, Analytics.easyCancelScreen())

        view?.findViewById<ReceiptView>(R.id.receipt)?.setReceipt(viewModel.receipt)

        view?.findViewById<Button>(R.id.confirmCancelButton)?.setOnClickListener {
            // The flag is set before performRefund, so back presses and progress hiding are
            // blocked for the whole request.
            viewModel.isRefundInProgress = true
            (activity as EasyCancelActivity).setLoading(true)
            viewModel.performRefund()
        }
    }

    /**
     * Reapplies the host's progress state when the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        (activity as EasyCancelActivity).refreshProgressState()
    }
}
