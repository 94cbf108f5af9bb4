/*
 * Shows the confirmation step of the cancel flow inside an EasyCancelParentFragment, and gets its
 * view model and helper calls from that parent through safe casts. If the fragment is hosted
 * anywhere else, every parent or view model call quietly does nothing. onViewCreated fills the
 * receipt, the heading and the event details. The confirm button then marks the refund as running,
 * turns on the parent's loading state and starts the refund.
 */
package com.garlenex.ui.easycancel

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.Fade
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.custom.ReceiptView
import com.garlenex.ui.fragment.GoldstarBaseFragment

class EasyCancelConfirmFragment : GoldstarBaseFragment(2131558508) {

    private var isConfirmed: Boolean = false

    /**
     * Looked up on every access, so it follows the current parent and is null when the parent is
     * not an EasyCancelParentFragment.
     */
    val viewModel get() = (parentFragment as? EasyCancelParentFragment)?.viewModel

    init {
        enterTransition = Fade()
        sharedElementEnterTransition = AutoTransition()
    }

    /**
     * The flag starts false, so the base fragment refuses dismissal until isConfirmed becomes
     * true.
     */
    override val isDismissalAllowed: Boolean
        get() = isConfirmed

    private fun onConfirmClicked(view: View) {
        // The refunding flag and the parent's loading state are set before performRefund is
        // called, so both are in place before the request starts.
        viewModel?.setRefunding(true)
        (parentFragment as? EasyCancelParentFragment)?.setLoading(true)
        viewModel?.performRefund()
    }

    override fun onResume() {
        super.onResume()

        (parentFragment as? EasyCancelParentFragment)?.updateContent()

        // Runs on every resume, so returning to this screen logs another view.
        analytics.trackScreenView(activity, Analytics.easyCancelConfirmationScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The receipt stays null when there is no parent view model.
        requireView().findViewById<ReceiptView>(R.id.receiptView)?.let {
            it.showSubheaders = false
            it.receipt = viewModel?.receipt
        }

        requireView().findViewById<TextView>(R.id.headingTextView)?.setText(2131886303)

        requireView().findViewById<Button>(R.id.confirmButton)?.setOnClickListener {
            onConfirmClicked(it)
        }

        (parentFragment as? EasyCancelParentFragment)?.bindEventDetails(
            requireView().findViewById<TextView>(R.id.eventNameTextView),
            requireView().findViewById<TextView>(R.id.eventDateTextView),
            requireView().findViewById<TextView>(R.id.eventTimeTextView))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
