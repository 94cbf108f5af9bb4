/*
 * Shows the receipts of one purchase, using Bundle arguments set by newInstance and receipts
 * loaded through ReceiptViewModel. newInstance stores the flags, strings and a JSON credit list
 * under private keys, and onViewCreated reads them back. For a cancellation it first builds a
 * message listing each credited charge. It then observes the view model's receipts and error
 * LiveData, and starts the fetch only while no receipts are held. bindReceipts fills the header
 * texts and adds one ReceiptView per receipt.
 */
package com.garlenex.ui.detail.ticket

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Charge
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.repository
import com.garlenex.ui.custom.ReceiptView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.HtmlCompat
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw720Dp
import com.garlenex.util.logError
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.google.gson.reflect.TypeToken

class ReceiptFragment : GoldstarBaseFragment(R.layout.fragment_receipt) {
    /**
     * Created through ReceiptViewModelFactory with the shared repository; the instance outlives
     * view recreation, so loaded receipts are kept across it.
     */
    private val viewModel by viewModels<ReceiptViewModel> { ReceiptViewModelFactory(repository) }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.receiptScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(isSw720Dp(context)){
            hideChrome()
        }else{
            showChrome()
        }

        requireView().findViewById<NestedScrollView>(R.id.p6)?.applyBottomInsets()

        // Only when this flag is true is the layout made visible and a success sentence built from
        // the credit list passed as JSON.
        if(arguments?.getBoolean(fromEasyCancelKey, false) == true){
            requireView().findViewById<RelativeLayout>(R.id.d7)?.visibility = View.VISIBLE

            // The JSON is read back as a list of Charge; a null result becomes an empty list,
            // which takes the plain success message.
            val popChargeList = (JsonHelper.fromType(arguments?.getString(creditsKey), object : TypeToken<List<Charge>>() {}.type) as List<Charge>?) ?: listOf()
            var creditsSentence: StringBuilder
            if(popChargeList.isNotEmpty()){
                creditsSentence = StringBuilder(getString(R.string.cancel_success_message_with_credit))
                // The first charge is always written; its amount gets two decimals and a trailing
                // space, so 5 becomes " $5.00 ", followed by the to text and the charge name.
                creditsSentence.append(" $" + String.format("%.2f ", popChargeList[0].amount?.toFloat()))
                creditsSentence.append(getString(R.string.to))
                creditsSentence.append(" ")
                creditsSentence.append(popChargeList[0].name)
                // Exactly two charges are joined with the and text, then the sentence is closed.
                if(popChargeList.size == 2){
                    creditsSentence.append(" ")
                    creditsSentence.append(getString(R.string.and))
                    creditsSentence.append(" $" + String.format("%.2f ", popChargeList[1].amount?.toFloat()))
                    creditsSentence.append(getString(R.string.to))
                    creditsSentence.append(" ")
                    creditsSentence.append(popChargeList[1].name)
                    creditsSentence.append(". ")
                } else if(popChargeList.size > 2){
                    // Index 0 is already written, so the loop adds the rest after commas and puts
                    // and before the last, e.g. A 5, B 2.5, C 1 gives "$5.00 to A, $2.50 to B, and
                    // $1.00 to C. ".
                    popChargeList.forEachIndexed { i, popCharge ->
                        if(i >= 1){
                            creditsSentence.append(", ")
                            if (i == popChargeList.size - 1) {
                                creditsSentence.append(getString(R.string.and))
                                creditsSentence.append(" $")
                            }else{
                                creditsSentence.append("$")
                            }
                            creditsSentence.append(String.format("%.2f ", popCharge.amount?.toFloat()))
                            creditsSentence.append(getString(R.string.to))
                            creditsSentence.append(" ")
                            creditsSentence.append(popCharge.name)
                            if (i == popChargeList.size - 1) {
                                creditsSentence.append(". ")
                            }
                        }
                    }
                } else {
                    // A single charge only needs the closing period.
                    creditsSentence.append(". ")
                }
            }else{
                creditsSentence = StringBuilder(getString(R.string.cancel_success_message))
                creditsSentence.append(" ")
            }
            // Every cancellation sentence, with or without credits, ends with the receipt email
            // notice.
            creditsSentence.append(getString(R.string.we_will_email_a_receipt))

            requireView().findViewById<TextView>(R.id.e7)?.text = creditsSentence
        }

        // Null values are skipped; LiveData redelivers the last list to a recreated view, which
        // rebuilds its receipt rows.
        viewModel.receipts.observe(viewLifecycleOwner) {
            it?.let {
                bindReceipts(it)
            }
        }

        // Failures are logged first, then shown through the activity-level error alert.
        viewModel.error.observe(viewLifecycleOwner) {
            it?.let {
                logError("Error getting receipt", it)
                showFragmentErrorAlertWithActivity(it, getString(R.string.ERROR_RECEIPT), true)
            }
        }

        // Receipts are loaded only once per view model
        if(viewModel.hasNoReceipts()) {
            // An error leaves receipts null, so a recreated view requests them again.
            viewModel.fetchReceipts(arguments?.getString(hrefKey))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindReceipts(receipts: List<Receipt>) {
        // The title starts with the order number, 0 when absent, and gains the masked card number
        // of the first receipt that has a non-blank one.
        var title = getString(R.string.order_number_, arguments?.getInt(purchaseNumberKey, 0) ?: 0)
        receipts.find { it.creditCard?.maskedNumber.isNotNullOrBlank() }?.let{ receipt ->
                title += "\n\n" + getString(R.string.paid_with_last_four, receipt.creditCard?.maskedNumber)
        }
        view?.findViewById<TextView>(R.id.C7)?.text = title
        view?.findViewById<TextView>(R.id.C1)?.text = HtmlCompat.fromHtml2(arguments?.getString(eventNameKey))
        // The venue line is set to GONE when the name is blank, so it takes no space.
        if(arguments?.getString(venueNameKey).isNotNullOrBlank()){
            view?.findViewById<TextView>(R.id.c8)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.c8)?.text = HtmlCompat.fromHtml2(arguments?.getString(venueNameKey))
        }else{
            view?.findViewById<TextView>(R.id.c8)?.visibility = View.GONE

        }
        view?.findViewById<TextView>(R.id.R0)?.text = arguments?.getString(dateAndTimeKey)
        // One ReceiptView per receipt is appended to the container, each padded 24dp below;
        // clipToPadding false lets its content draw into that padding.
        for (receipt in receipts) {
            val mReceiptView = ReceiptView(activity)
            mReceiptView.receipt = receipt
            mReceiptView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mReceiptView.setPadding(0, 0, 0, context.dpToPx(24))
            mReceiptView.clipToPadding = false
            view?.findViewById<LinearLayout>(R.id.E5)?.addView(mReceiptView)
        }

        hideLoadingView()
    }

    companion object {
        private val hrefKey = "href"
        private val eventNameKey = "eventName"
        private val venueNameKey = "venueNmae"
        private val purchaseNumberKey = "purchaseNumber"
        private val dateAndTimeKey = "dateAndTime"
        private val fromEasyCancelKey = "fromEasyCancel"
        private val creditsKey = "credits"

        /**
         * Every value goes into the arguments Bundle under the keys onViewCreated reads; credits
         * are stored as JSON and only when non-null.
         */
        fun newInstance(
            fromEasyCancel: Boolean = false,
            credits: List<Charge>? = null,
            href: String? = null,
            eventName: String? = null,
            venueName: String? = null,
            dateAndTime: String? = null,
            purchaseNumber: Int = 0): ReceiptFragment = ReceiptFragment().apply {
            arguments = Bundle().apply {
                putBoolean(fromEasyCancelKey, fromEasyCancel)
                credits?.let {
                    putString(creditsKey, JsonHelper.toJson(it))
                }
                putString(hrefKey, href)
                putString(eventNameKey, eventName)
                putString(venueNameKey, venueName)
                putString(dateAndTimeKey, dateAndTime)
                putInt(purchaseNumberKey, purchaseNumber)
            }
        }
    }
}
