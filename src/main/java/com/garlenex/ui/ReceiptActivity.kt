/*
 * Shows an order's receipts. A caller fills an Intent through Builder, and the activity reads
 * those extras to draw the header, card, event details and one ReceiptView per receipt. On
 * creation it may first build a cancellation success message from the passed credits. It then
 * either reuses receipts brought back by restoreState or fetches them in the background with
 * repository.getReceipts. The list is held in receipts, kept across recreation by saveState, and
 * showReceiptDetails reads it to fill the views and hide the loading indicator.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Charge
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.repository
import com.garlenex.ui.custom.ReceiptView
import com.garlenex.util.async
import com.garlenex.util.showErrorAlert
import com.garlenex.util.isSw600Dp
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil

class ReceiptActivity : GoldstarBaseActivity(R.layout.activity_receipt) {
    /**
     * Null until restored or loaded. onCreate uses null to decide whether a network fetch is
     * needed.
     */
    private var receipts: ArrayList<Receipt>? = null
    private val receiptsKey = "receipts"

    /**
     * Brings back the list stored by saveState under receiptsKey, so a recreated activity can show
     * receipts without fetching again. A missing or wrongly typed value leaves receipts null,
     * which triggers a reload.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            receipts = map[receiptsKey] as? ArrayList<Receipt>
        } catch (ex: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", ex)
        }
    }

    override fun saveState(): MutableMap<String, Any?> = super.saveState().apply { put(receiptsKey, receipts) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.analytics.trackScreenView(this@ReceiptActivity, Analytics.receiptScreen)
        if (isSw600Dp(this)) this.setupToolbar()
        else this.setupToolbar(true, getString(R.string.title_receipt))

        // The success header appears only when the Builder called setFromEasyCancel.
        if (intent.getBooleanExtra(fromEasyCancelKey, false)) {
            findViewById<RelativeLayout>(R.id.successHeader)?.visibility = View.VISIBLE
            val stringBuilder: StringBuilder
            // A missing credits extra becomes an empty list, so the plain success message is used.
            val credits = intent.getParcelableArrayListExtra<Charge>(creditsKey) ?: arrayListOf<Charge>()
            if (credits.isNotEmpty()) {
                stringBuilder = StringBuilder(getString(R.string.cancel_success_message_with_credit)).append(" $")
                // Each amount is printed with two decimals and a trailing space, so 5.0 gives
                // "5.00 " before the "to" string.
                stringBuilder.append(String.format("%.2f ", credits[0].amount?.toFloat()))
                        .append(getString(R.string.to)).append(" ")
                        .append(credits[0].name)
                // With two credits the second is joined by the "and" string. With three, the loop
                // below adds the rest. For 5.0 to A, 3.5 to B and 2 to C it gives "$5.00 to A,
                // $3.50 to B, and $2.00 to C. ".
                if (credits.size == 2) {
                    stringBuilder.append(" ").append(getString(R.string.and)).append(" $")
                            .append(String.format("%.2f ", credits[1].amount?.toFloat()))
                            .append(getString(R.string.to)).append(" ")
                            .append(credits[1].name).append(". ")
                } else if (credits.size > 2) {
                    var i = 0
                    credits.forEach { credit ->
                        if (i >= 1) {
                            stringBuilder.append(", ")
                            if (i == credits.size - 1)
                                stringBuilder.append(getString(R.string.and)).append(" $")
                            else stringBuilder.append("$")
                            stringBuilder.append(String.format("%.2f ", credit.amount?.toFloat()))
                                    .append(getString(R.string.to)).append(" ")
                                    .append(credit.name)
                            if (i == credits.size - 1) stringBuilder.append(". ")
                        }
                        i++
                    }
                } else {
                    // A single credit only needs the closing period.
                    stringBuilder.append(". ")
                }
            } else {
                stringBuilder = StringBuilder(getString(R.string.cancel_success_message)).append(" ")
            }
            stringBuilder.append(getString(R.string.receipt_below))

            findViewById<TextView>(R.id.successText)?.text = stringBuilder
        }

        // After recreation receipts is already set and is reused; otherwise it is fetched first.
        if (receipts == null) loadReceipts() else showReceiptDetails()
    }

    private fun loadReceipts() {
        val href = if (this.isTestAllScreensMode) "https://www.tickets.example/purchases/9013044/receipts"
        else intent.getStringExtra(hrefKey)
        // Fetches off the main thread. On success it stores the list and draws it; on failure it
        // logs and shows an error alert instead.
        async(this) {
                    val response = repository.getReceipts(href)
                    // A null response or null receipts list becomes an empty list, so the screen
                    // still renders with no ReceiptView rows.
                    this@ReceiptActivity.receipts = ArrayList(response?.receipts ?: arrayListOf())
                    this@ReceiptActivity.showReceiptDetails()
                }
                .onError { e: Throwable? ->
                    LogUtil.logError(TAG, "Error getting receipt", e)
                    this.showErrorAlert(e, getString(R.string.ERROR_RECEIPT), true)
                }
    }

    private fun showReceiptDetails() {
        findViewById<TextView>(R.id.titleText)?.text = getString(R.string.order_number_,
                intent.getIntExtra(purchaseNumberKey, -1))
        val creditCard = receipts?.getOrNull(0)?.creditCard
        // Card details come from the receipts. With no card on the first receipt, the whole card
        // section is hidden.
        if (creditCard != null) {
            findViewById<TextView>(R.id.cardNumber)?.text = receipts?.getOrNull(0)?.creditCard?.maskedNumber
            val month = receipts?.last()?.creditCard?.monthNumber
            val year = receipts?.last()?.creditCard?.yearNumber
            // The expiration line is hidden when the month or year is zero.
            if (month != 0 && year != 0)
                findViewById<TextView>(R.id.cardExpiration)?.text = getString(R.string.expires, month, year)
            else findViewById<TextView>(R.id.cardExpiration)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.chargeToCardLayout)?.visibility = View.GONE
        }

        findViewById<TextView>(R.id.eventName)?.text = HtmlCompat.fromHtml2(intent.getStringExtra(eventNameKey))
        findViewById<TextView>(R.id.venueName)?.text = HtmlCompat.fromHtml2(intent.getStringExtra(venueNameKey))
        findViewById<TextView>(R.id.dateAndTime)?.text = intent.getStringExtra(dateAndTimeKey)
        // Adds one ReceiptView per receipt, in list order, to the receiptLayouts container.
        receipts?.forEach {
            val receipt = ReceiptView(this)
            receipt.receipt = it
            findViewById<LinearLayout>(R.id.receiptLayouts)?.addView(receipt)
        }
        // The loading view is hidden only after all receipts are added.
        this.hideLoading()
    }

    private fun hideLoading() {
        findViewById<View>(R.id.loading)?.visibility = View.GONE
    }

    /**
     * Collects the extras ReceiptActivity reads into one Intent. Each setter returns the Builder
     * so calls can be chained, and the caller starts the activity with intent.
     */
    class Builder(context: Context) {
        val intent = Intent(context, ReceiptActivity::class.java)

        fun setFromEasyCancel(): Builder {
            intent.putExtra(fromEasyCancelKey, true)
            return this
        }

        /**
         * A null list adds no extra, which the activity treats as having no credits.
         */
        fun setCredits(credits: List<Charge>?): Builder {
            if (credits != null) {
                intent.putParcelableArrayListExtra(creditsKey, ArrayList(credits))
            }
            return this
        }

        fun setHref(href: String?): Builder {
            intent.putExtra(hrefKey, href)
            return this
        }

        fun setEventName(eventName: String?): Builder {
            intent.putExtra(eventNameKey, eventName)
            return this
        }

        fun setVenueName(venueName: String?): Builder {
            intent.putExtra(venueNameKey, venueName)
            return this
        }

        fun setDateAndTime(dateAndTime: String?): Builder {
            intent.putExtra(dateAndTimeKey, dateAndTime)
            return this
        }

        fun setPurchaseNumber(purchaseNumber: Int): Builder {
            intent.putExtra(purchaseNumberKey, purchaseNumber)
            return this
        }
    }

    /**
     * These keys are shared by Builder and the activity, so writer and reader use the same names.
     */
    companion object {
        // Intent extra keys
        private val hrefKey = "href"
        private val venueNameKey = "venueNmae"
        private val eventNameKey = "eventName"
        private val purchaseNumberKey = "purchaseNumber"
        private val dateAndTimeKey = "dateAndTime"
        private val fromEasyCancelKey = "fromEasyCancel"
        private val creditsKey = "credits"
    }
}
