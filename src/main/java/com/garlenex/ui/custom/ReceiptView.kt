/*
 * Builds a vertical receipt layout from a Receipt and recreates all of its child rows whenever the
 * receipt or the showSubheaders flag changes. rebuild clears the view and adds rows in a fixed
 * order: an optional header with the charged or refunded label and the date, one row per line
 * item, a divider, the subtotal, grouped extra charges, a credit row and a used-reward row. It
 * then adds a second divider, the bold total, and reward cards for points earned or deducted. Each
 * row comes from a small factory method that shares the spacing value, and every money value
 * passes through formatSignedAmount, so it shows with two decimals in US format.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.TypefaceSpanCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.garlenex.R
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Charge
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.ui.rewards.RewardsFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.logError
import com.garlenex.util.showDialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class ReceiptView(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Base gap of 16dp in pixels, used for row side margins and card padding; vertical row gaps
     * use half of it.
     */
    private val spacing = context.dpToPx(16)

    /**
     * Controls both the header row and the wording of the deducted-points card, so a real change
     * triggers a full rebuild; assigning the same value does nothing.
     */
    var showSubheaders = true
        set(value) {
            if (field != value) {
                field = value
                rebuild()
            }
        }

    /**
     * Always rebuilds, even when the same receipt is assigned again; null leaves the view empty.
     */
    var receipt: Receipt? = null
        set(value) {
            field = value
            rebuild()
        }

    init {
        // Fills the parent's width and wraps content height, so rows stack top to bottom.
        this.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    /**
     * Thin full-width line in the divider color, inset by spacing on both sides.
     */
    private fun createDivider() = View(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(1)).apply {
            setMargins(spacing, spacing / 2, spacing, 0)
        }
        setBackgroundColor(context.getColor(R.color.divider))
    }

    /**
     * Two-column row whose weights of 3 and 1 give the left label three quarters of the width,
     * with the right value aligned to the end.
     */
    private fun createItemRow(item: TextItem) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(spacing, spacing / 2, spacing, 0)
        }
        gravity = Gravity.CENTER_VERTICAL

        val textLeft = MaterialTextView(context).apply {

            text = item.leftText
            textSize = item.leftTextSize
            setTextColor(item.leftTextColor)

            if (item.boldLeftText) {
                typeface = ResourcesCompat.getFont(context, R.font.montserrat_semibold)
            }
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f)
        }
        addView(textLeft)

        val textRight = MaterialTextView(context).apply {

            text = item.rightText
            textSize = item.rightTextSize
            setTextColor(item.rightTextColor)
            gravity = Gravity.END

            if (item.boldRightText) {
                typeface = ResourcesCompat.getFont(context, R.font.montserrat_semibold)
            }

            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)
        }
        addView(textRight)

    }

    /**
     * Card with a gradient background that shows a reward points message; deducted picks the
     * deducted wording, otherwise the earned text with a tappable link.
     */
    private fun createRewardsRow(points: Int, deducted: Boolean) = FrameLayout(context).apply {
        setPadding(spacing, spacing, spacing, spacing)
        // Lets the card's elevation shadow draw into the surrounding padding instead of being
        // clipped.
        clipToPadding = false

        val card = MaterialCardView(context).apply {

            cardElevation = resources.getDimensionPixelOffset(R.dimen.cardElevation).toFloat()
            radius = context.dpToPx(4).toFloat()
            setContentPadding(0, 0, 0, 0)
            setCardBackgroundColor(Color.TRANSPARENT)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val content = LinearLayout(context).apply {
                orientation = VERTICAL
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                setBackgroundResource(R.drawable.reward_gradient)

                setPadding(spacing, spacing, spacing, spacing)

                MaterialTextView(context).apply {
                    setText(R.string.rewards_title)
                    textSize = 16f
                    typeface = ResourcesCompat.getFont(context, R.font.montserrat_semibold)
                    letterSpacing = 0.2f
                    addView(this)
                }

                MaterialTextView(context).apply {

                    // The deducted text is past tense when subheaders are shown and future tense
                    // otherwise, for example "You will be deducted" followed by the plural points
                    // text in semibold.
                    text = if (deducted) {
                        SpannableStringBuilder().apply {
                            if (showSubheaders) {
                                append("You were deducted ")
                            } else {
                                append("You will be deducted ")
                            }
                            // Flag 0 applies the semibold span only to the appended points text,
                            // not to the words appended after it.
                            append(
                                resources.getQuantityString(R.plurals.points_count, points, points),
                                TypefaceSpanCompat(
                                    ResourcesCompat.getFont(
                                        context,
                                        R.font.montserrat_semibold
                                    )
                                ),
                                0
                            )
                            append(" from this purchase.")
                        }
                    } else {
                        // The plural string is built first so it can be found again inside the
                        // formatted message and given its own span.
                        val pointsCount =
                            resources.getQuantityString(R.plurals.points_count, points, points)
                        SpannableStringBuilder(context.getString(R.string.cart_continue_with_discount, pointsCount)).apply {
                            // Finds where the points text sits in the formatted message, so only
                            // that range is made semibold.
                            val index = indexOf(pointsCount)
                            setSpan(
                                TypefaceSpanCompat(
                                    ResourcesCompat.getFont(
                                        context,
                                        R.font.montserrat_semibold
                                    )
                                ),
                                index,
                                index + pointsCount.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            // From this phrase to the end, the text becomes a link that opens
                            // RewardsFragment as a dialog, but only when the context is a
                            // FragmentActivity.
                            val rewardsIndex = indexOf("your next reward")
                            setSpan(
                                ClickableSpanCompat {
                                    (context as? FragmentActivity)?.supportFragmentManager
                                        ?.showDialogFragment(context, RewardsFragment())
                                },
                                rewardsIndex,
                                length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }

                    // Without LinkMovementMethod the clickable span would not receive taps.
                    movementMethod = LinkMovementMethod.getInstance()
                    textSize = 16f
                    addView(this)
                }
            }
            addView(content)

        }
        addView(card)
    }

    /**
     * Header with the refunded or charged label on the left and, when a date exists, the date in
     * the default locale's medium style on the right, aligned to the bottom.
     */
    private fun createHeaderRow(isCredit: Boolean, date: Date?) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(spacing, spacing, spacing, 0)
        }

        gravity = Gravity.BOTTOM

        val textLeft = MaterialTextView(context).apply {

            setText(if (isCredit) R.string.refunded else R.string.charged)
            textSize = 20f
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_semibold)

            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)
        }
        addView(textLeft)

        // Any error while formatting the date is logged, and the header is left with only its
        // label.
        if (date != null) try {

            val textRight = MaterialTextView(context).apply {

                text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
                textSize = 14f

            }
            addView(textRight)

        } catch (he: Throwable) {

            logError("Error parsing receipt date", he)

        }

    }

    private fun rebuild() {
        // Old rows are cleared first, so repeated rebuilds never stack duplicate rows.
        removeAllViews()

        val receipt = this.receipt
            ?: return


        // A receipt counts as a refund whenever totalCredit is present, and this choice sets both
        // the header label and which total is shown.
        val credit =
            receipt.totalCredit != null

        if (showSubheaders) {
            addView(createHeaderRow(credit, receipt.createdAtDate))
        }


        receipt.lineItems.forEach { lineItem ->

            val type = lineItem.name

            val qty = lineItem.quantity

            // Only the first charge of type "price" gives the unit price; a line item without one
            // shows " $0.00".
            val charge = lineItem.charges.firstOrNull { it.type == "price" }

            val amount = charge?.amount.formatSignedAmount(false)

            addView(
                createItemRow(
                    TextItem(
                        leftText = type,
                        rightText = "$qty x $amount",
                        boldLeftText = true,
                        leftTextColor = context.getColor(R.color.onPrimary),
                        rightTextColor = context.getColor(R.color.onPrimary)
                    )
                )
            )


        }


        addView(createDivider())


        // The subtotal is the sum of price times quantity, with missing or unparsable prices
        // counted as 0, for example 4.00 x 2 plus 1.50 x 1 gives 9.5, shown as " $9.50"; a
        // subtotal of exactly 0.0 hides the row.
        val subtotal = receipt.lineItems.fold(0.0) { total, lineItem ->

            val charge = lineItem.charges.firstOrNull { it.type == "price" }
            val amount = charge?.amount?.toDoubleOrNull() ?: 0.0

            total + (amount * lineItem.quantity)
        }

        if (subtotal != 0.0) {

            val subtotalType = context.getString(R.string.subtotal)

            val formattedSubtotal = subtotal.formatAmount(false)

            addView(
                createItemRow(
                    TextItem(
                        subtotalType,
                        formattedSubtotal,
                        leftTextColor = context.getColor(R.color.onPrimary),
                        rightTextColor = context.getColor(R.color.onPrimary)
                    )
                )
            )

        }

        // Keyed by charge type, with a null type stored under ""; mutableMapOf keeps insertion
        // order, so rows follow the first appearance of each type.
        val chargesMap = mutableMapOf<String?, MutableList<Charge>>()

        receipt.lineItems
            .asSequence()
            .map { li ->
                li.charges
                    .filter { it.type != "price" }
                    .map { c ->

                        val amount = c.amount?.toDoubleOrNull() ?: 0.0

                        // Each non-price charge is scaled by its line item's quantity before
                        // grouping, so a tax of "0.40" on quantity 2 becomes "0.8".
                        c.copy(amount = (amount * li.quantity).toString())

                    }
            }
            .forEach { charges ->

                charges.forEach { charge ->
                    if (chargesMap[charge.type ?: ""] != null) {
                        chargesMap[charge.type ?: ""]?.add(charge)
                    } else {
                        chargesMap[charge.type ?: ""] = mutableListOf(charge)
                    }
                }

            }

        if (chargesMap.values.isNotEmpty()) {

            // Each group becomes one row labeled with its first charge's name and valued at the
            // group sum; only sums above zero appear, with a plus sign, for example 0.8 + 0.1
            // gives "+ $0.90".
            for (key in chargesMap.keys) {


                val charges = chargesMap[key]

                val type = charges?.firstOrNull()?.name
                val amount = charges?.sumOf {
                    it.amount?.toDoubleOrNull() ?: 0.0
                }

                if (type != null && amount != null && amount > 0) {

                    val formattedAmount = amount.formatAmount(true)

                    addView(
                        createItemRow(
                            TextItem(
                                leftText = type,
                                rightText = formattedAmount,
                                leftTextColor = context.getColor(R.color.onPrimary),
                                rightTextColor = context.getColor(R.color.onPrimary)
                            )
                        )
                    )

                }

            }


        }

        // Only the first debit of type "credit" is shown, in the tertiary text color to set it
        // apart from charges.
        val credits = receipt.debits.firstOrNull { it.type == "credit" }

        if (credits != null) {

            val type = credits.name
            val amount = credits.amount.formatSignedAmount(false)

            addView(
                createItemRow(
                    TextItem(
                        leftText = type,
                        rightText = amount,
                        leftTextColor = context.getColor(R.color.onTertiaryFixed),
                        rightTextColor = context.getColor(R.color.onTertiaryFixed)
                    )
                )
            )
        }

        val rewardUsed = receipt.loyaltyRewards.firstOrNull { it.type == "rewardUsed" }
        if (rewardUsed != null) {

            val type = rewardUsed.name

            // The used reward's amount is negated so it reads as a reduction, for example "2.00"
            // gives "- $2.00".
            val amount = (-(rewardUsed.amount?.toDoubleOrNull() ?: 0.0)).formatAmount(false)

            addView(
                createItemRow(
                    TextItem(
                        leftText = type,
                        rightText = amount,
                        leftTextColor = context.getColor(R.color.onPrimary),
                        rightTextColor = context.getColor(R.color.onPrimary)
                    )
                )
            )
        }

        addView(createDivider())

        // Uses the credit total for refunds and the charged total otherwise; if that total is
        // null, the row shows no label and " $0.00".
        val total =
            if (credit) receipt.totalCredit else receipt.totalCharged

        val totalType = total?.name
        val totalAmount = total?.amount.formatSignedAmount(false)

        addView(
            createItemRow(
                TextItem(
                    leftText = totalType,
                    rightText = totalAmount,
                    leftTextColor = context.getColor(R.color.onPrimary),
                    rightTextColor = context.getColor(R.color.onPrimary),
                    boldLeftText = true,
                    boldRightText = true,
                    leftTextSize = 18f,
                    rightTextSize = 18f
                )
            )
        )

        // The earned-points card needs a positive whole-number amount and the rewards remote
        // config flag to be on; a non-integer amount counts as 0 and hides the card.
        receipt.loyaltyRewards.firstOrNull { it.type == "rewardEarned" }?.run {

            val amount = this.amount?.toIntOrNull() ?: 0

            if (amount > 0 && FirebaseHelper.RemoteConfig.isEnableRewards) {
                addView(createRewardsRow(amount, false))
            }

        }

        // The deducted-points card needs only a positive whole-number amount and ignores the
        // rewards flag.
        receipt.loyaltyRewards.firstOrNull { it.type == "rewardDeducted" }?.run {

            val amount = this.amount?.toIntOrNull() ?: 0

            if (amount > 0) {
                addView(createRewardsRow(amount, true))
            }

        }



    }

    /**
     * The Double is turned into text and parsed again as a Float by formatSignedAmount; null
     * counts as 0.0.
     */
    private fun Double?.formatAmount(plus: Boolean): String = "${this ?: 0.0}".formatSignedAmount(plus)

    /**
     * Uses the sign, then a space, then the dollar value to two decimals: "-3.5" gives "- $3.50",
     * "3.5" gives " $3.50" (or "+ $3.50" when plus is set), and null or unparsable text gives "
     * $0.00".
     */
    private fun String?.formatSignedAmount(plus: Boolean): String {

        val amount = this?.toFloatOrNull() ?: 0.0f

        return String.format(
            Locale.US,
            "${if (amount < 0) "-" else if (plus) "+" else ""} $%.2f",
            abs(amount)
        )

    }

}
