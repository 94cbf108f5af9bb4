/*
 * Binds the final review screen of a checkout fragment that sits inside a parent checkout
 * fragment: event details, subtotal, total, credit, fulfillment contact, agreements, gift and
 * rewards summaries, and optional card entry. onViewCreated sets up click listeners and, when no
 * payment is required, a COMP payment method. It then calls bindViews and observes checkoutResults
 * and eventLiveData from the shared checkoutViewModel. A tap on submit goes through
 * submitPurchase, which either builds a card payment method and hands off to the parent's
 * submitPayment, or calls savePurchaseAgreement to run performCheckout. The outcome comes back
 * through onChanged, and several methods recompute the submit button from the parent's isLoading
 * and isBackBlocked flags plus their own checks.
 */
package com.garlenex.ui.checkout

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpanCompat
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.exception.ExpiredHoldException
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.notification.OneSignalHelper
import com.garlenex.repository
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.CurrencyUtil
import com.garlenex.util.DateUtil
import com.garlenex.util.PhoneFormatUtil
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.getTextInputLayout
import com.garlenex.util.scrollToView
import com.garlenex.util.setHtmlText
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.applyBottomInsets
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardValidCallback

import java.util.Calendar
import java.util.Locale

/**
 * Implements CardValidCallback so the Stripe card widget reports field validity through
 * onInputChanged. The constructor argument is passed to CheckoutChildFragment as is.
 */
class ReviewPurchaseFragment : CheckoutChildFragment(2131558554), CardValidCallback {
    /**
     * Maps view ids to views already found in the current view hierarchy. findViewCached fills it
     * lazily and clearViewCache empties it, so a recreated view never reads views from a destroyed
     * one.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Builds the display phone for the fulfillment contact. It prefers phoneFormatted when that is
     * not blank and otherwise falls back to the raw phone, then formats it with the isoCode of the
     * matched or default country.
     */
    private fun formatFulfillmentPhone(): CharSequence? {
        val rawPhone = if (isNotNullOrBlank(fulfillment?.phoneFormatted)) {
            fulfillment?.phoneFormatted
        } else {
            fulfillment?.phone
        }

        // Countries are matched by name against phoneCountry and the first match wins. With no
        // match the default country code from PhoneFormatUtil is used instead.
        val countryCode = PhoneFormatUtil.getCountryCodes().firstOrNull{
            it.countryName == fulfillment?.phoneCountry
        } ?: PhoneFormatUtil.findDefaultCountryCode()

        return PhoneFormatUtil.formatNumber(rawPhone, countryCode?.isoCode)
    }

    /**
     * Fills the agreement and notice sections and hides each section's container when its content
     * is blank, so no empty block stays on screen. The purchase agreement, terms block, advisory
     * text and release time each follow their own show-or-hide rule below.
     */
    private fun bindAgreements() {
        (findViewCached(R.id.H5) as TextView?)?.apply {
            // LinkMovementMethod makes the links inside the HTML text respond to taps; without it
            // they would render but not be clickable.
            movementMethod = LinkMovementMethod.getInstance()
            // The terms-of-service link comes from the repository's HAL links and is formatted
            // into a string resource.
            setHtmlText(getString(2131887137,
                repository.getHalLinks()?.termsOfServiceLink))
        }
        // HTML wins when both forms are present. The container at m5 is hidden only when both are
        // blank, and submitPurchase reads that visibility to decide whether the checkbox at l5
        // must be ticked.
        if (isNotNullOrBlank(hold?.purchaseAgreementAsHtml)) {
            (findViewCached(R.id.n5) as TextView?)?.apply {
                setHtmlText(hold?.purchaseAgreementAsHtml)
            }
        } else if (isNotNullOrBlank(hold?.purchaseAgreementAsText)) {
            (findViewCached(R.id.n5) as TextView?)?.apply {
                text = hold?.purchaseAgreementAsText
            }
        } else {
            (findViewCached(R.id.m5) as LinearLayout?)?.visibility = View.GONE
        }

        val termsText = checkoutViewModel.termsText
        // Only a null termsText hides the block; a non-null empty string still shows it.
        // savePurchaseAgreement checks this block's visibility before reading the checkbox at Q3,
        // so a hidden block always sends false.
        if (termsText != null) {
            (findViewCached(R.id.S3) as LinearLayout?)?.visibility = View.VISIBLE

            (findViewCached(R.id.T3) as TextView?)?.apply {
                setHtmlText(termsText)
            }
            (findViewCached(R.id.T3) as TextView?)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
            }
            (findViewCached(R.id.Q3) as MaterialCheckBox?)?.apply {
                // The checkbox label is a string resource formatted with the show's agency name.
                text = getString(2131886853, show?.agency?.name)

            }
            (findViewCached(R.id.Q3) as MaterialCheckBox?)?.apply {
                // The checkbox and the text at R3 share the same hasMarketingOptIn() rule, so
                // neither shows without the other.
                visibility = if (checkoutViewModel.hasMarketingOptIn()) {
                    View.VISIBLE
                } else {
                    View.GONE

                }
            }
            (findViewCached(R.id.R3) as TextView?)?.apply {
                visibility = if (checkoutViewModel.hasMarketingOptIn()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            (findViewCached(R.id.S3) as LinearLayout?)?.visibility = View.GONE
        }

        // buildAdvisoryText is read once into a local, so the blank check and the bound text use
        // the same value.
        val advisoryText = checkoutViewModel.buildAdvisoryText()
        if (isNotNullOrBlank(advisoryText)) {
            (findViewCached(R.id.o) as TextView?)?.apply {
                setHtmlText(advisoryText)
            }
            (findViewCached(R.id.o) as TextView?)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            (findViewCached(R.id.p) as LinearLayout?)?.visibility = View.GONE
        }

        // The release-time row is hidden when releaseTimeText is blank; otherwise the text is
        // shown as plain text, not HTML.
        if (isNotNullOrBlank(checkoutViewModel.releaseTimeText)) {
            (findViewCached(R.id.I5) as TextView?)?.apply {
                text = checkoutViewModel.releaseTimeText
            }
        } else {
            (findViewCached(R.id.J5) as LinearLayout?)?.visibility = View.GONE
        }
    }

    /**
     * Formats getTotalDue(true) through CurrencyUtil. This is private and is called from
     * bindViews.
     */
    private fun bindTotal() {
        (findViewCached(R.id.Z0) as TextView?)?.apply {
            text = CurrencyUtil.formatCurrencyFloat(
                checkoutViewModel.getTotalDue(true)
            )
        }
    }

    /**
     * Shows and wires the payment section only when payment is required; otherwise the section is
     * hidden and no listeners are attached. Registering this fragment with the card widget routes
     * its validity changes into onInputChanged. Each call adds another focus listener and text
     * watcher to the two text fields, so the method expects to run once per view.
     */
    private fun setupPaymentFields() {
        if (checkoutViewModel.isPaymentRequired()) {
            (findViewCached(R.id.Q4) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.W6) as CardInputWidget?)?.setCardValidCallback(this)

            // The two fields are paired and turned into a list so the same listeners go on both.
            val paymentFields = findViewCached(R.id.a2) as TextInputEditText? to
                (findViewCached(R.id.i3) as TextInputEditText?)

            for (field in paymentFields.toList()) {
                // Both fields must exist in the layout; a missing one throws at the non-null
                // assertion before any listener is set on it.
                field!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        // Losing focus validates the field and shows an error on its layout.
                        // Gaining focus clears that error, so it doesn't linger while the user
                        // types.
                        validateEditText(view as EditText)
                    } else {
                        (view as? TextInputEditText)?.getTextInputLayout()?.error = null
                    }
                }

                field.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Only onTextChanged acts. Every keystroke re-evaluates the button from
                        // both fields and the card widget's cardParams.
                        updateSubmitEnabled()
                    }

                })
            }
        } else {
            (findViewCached(R.id.Q4) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Shows the credit row when the subtotal is above zero, or when gift certificates are present
     * and credit is positive; otherwise it hides the row. For example, a subtotal of 0 with gift
     * certificates and 5.0 credit still shows the row, reading $5.00.
     */
    private fun bindCreditAmount() {
        val subtotal = checkoutViewModel.calculateSubtotal()
        if (subtotal.getTotal() > 0f || (checkoutViewModel.hasGiftCertificates() && checkoutViewModel.availableCredit > 0f)) {
            val credit = checkoutViewModel.availableCredit
            (findViewCached(R.id.L5) as LinearLayout?)?.visibility = View.VISIBLE
            (findViewCached(R.id.K5) as TextView?)?.apply {
                // The amount uses a literal dollar sign and two decimals in the default locale, so
                // 12.5 becomes $12.50. This differs from the CurrencyUtil formatting used for the
                // total.
                text = String.format(Locale.getDefault(), "$%.2f", credit)
            }
        } else {
            (findViewCached(R.id.L5) as LinearLayout?)?.visibility = View.GONE
        }
    }

    /**
     * Shows the gift summary only while gifting: the fulfillment contact's name and formatted
     * phone, the recipient email and when the gift is sent. Otherwise it hides the container,
     * whose click listener is set in onViewCreated.
     */
    fun bindGiftSummary() {
        if (checkoutViewModel.isGifting) {
            (findViewCached(R.id.l2) as RelativeLayout?)?.visibility = View.VISIBLE

            val giftAttributes = checkoutViewModel.giftAttributes
            val fulfillmentText = "${fulfillment?.firstName} ${fulfillment?.lastName}, ${formatFulfillmentPhone()}"

            val giftText = buildString {
                append(fulfillmentText)
                append("\nTo: ${giftAttributes.email}")

                val cal = giftAttributes.sendOn
                // The day of the year and the year are compared. A matching day reads
                // "immediately", and any other day shows the date.
                val now = Calendar.getInstance()
                if (cal[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR] && cal[Calendar.YEAR] == now[Calendar.YEAR]) {
                    append("\nSend: immediately")
                } else {
                    // Any other day, past or future, is formatted with DateUtil's month-day-year
                    // format from the Calendar's time.
                    append("\nSend on: ${DateUtil.instance.monthDayYearFormat().format(cal.time)}")
                }
            }

            (findViewCached(R.id.A2) as TextView?)?.apply {
                text = giftText
            }
        } else {
            (findViewCached(R.id.l2) as RelativeLayout?)?.visibility = View.GONE
        }
    }

    /**
     * Locks or unlocks the review controls from the parent's isBackBlocked flag: the row at o8 and
     * the checkboxes at l5 and Q3 are disabled while blocked. The button at O is set after
     * refreshSubmitButton, so its enabled state here replaces the one just computed. Nothing
     * happens without a parent fragment.
     */
    fun updateButtons() {
        parentCheckoutFragment?.apply {
            (findViewCached(R.id.o8) as RelativeLayout?)?.isEnabled = !isBackBlocked
            (findViewCached(R.id.l5) as MaterialCheckBox?)?.isEnabled = !isBackBlocked
            (findViewCached(R.id.Q3) as MaterialCheckBox?)?.isEnabled = !isBackBlocked
            refreshSubmitButton()

            (findViewCached(R.id.O) as android.widget.Button?)?.apply {
                // While blocked the button gets one label and is disabled. For a digital line the
                // label is replaced again by a second string, because the last setText wins.
                if (isBackBlocked){
                    setText(2131887087)
                    isEnabled = false

                    // The qualifier picks this fragment's view model rather than a member of the
                    // same name on the parent receiver of apply.
                    if (this@ReviewPurchaseFragment.checkoutViewModel.isDigitalLine) {
                        setText(2131887154)
                    }
                } else {
                    setText(2131886300)
                    isEnabled = true
                }
            }
        }
    }

    /**
     * Builds the rewards section: a summary line, a breakdown list rebuilt from scratch and a
     * toggle that expands or collapses the list. The section shows only when remote config enables
     * rewards and either the presenter or the view model reports points above zero. The toggle's
     * click handler calls this method again, which is why the breakdown container is emptied
     * before rows are added.
     */
    fun bindPointsSummary() {
        val localRewards = rewardsPresenter.getAvailablePoints()

        val showRewards = (localRewards > 0 || checkoutViewModel.getRewardsAvailable(true, true) > 0) &&
            FirebaseHelper.RemoteConfig.isEnableRewards

        if (!showRewards) {
            (findViewCached(R.id.X5) as LinearLayout?)?.visibility = View.GONE
        } else {
            (findViewCached(R.id.X5) as LinearLayout?)?.visibility = View.VISIBLE

            if (checkoutViewModel.canApplyRewards()) {
                // Redeemed counts from 1 to 9 map to separate string resources. Any other value,
                // such as 0, a negative or 10 and above, is shown as the number itself.
                val pointsAmountText: String = when(checkoutViewModel.rewardsPresenter.getRedeemed()) {
                    1 -> getString(2131887009)
                    2 -> getString(2131887446)
                    3 -> getString(2131887392)
                    4 -> getString(2131886676)
                    5 -> getString(2131886668)
                    6 -> getString(2131887316)
                    7 -> getString(2131887285)
                    8 -> getString(2131886502)
                    9 -> getString(2131886946)

                    else -> rewardsPresenter.getRedeemed().toString()
                }
                val pointsNumericText = pointsAmountText
                // getRedeemed picks the plural form, and the amount text from above is the format
                // argument.
                val pointsAmountNumericText = resources.getQuantityString(
                    2131755022, checkoutViewModel.rewardsPresenter.getRedeemed(),
                    pointsNumericText)
                val rewardText = getString(2131887571,
                    pointsAmountNumericText, checkoutViewModel.maxRewardsUsable)

                val spannable = SpannableStringBuilder(rewardText)

                // The styled span covers the first occurrence of the amount text. Its end is start
                // plus length, which setSpan treats as exclusive, so exactly the amount is
                // covered: 12 characters found at index 5 span 5 to 17.
                val amountAppliedRefRange = rewardText.indexOf(pointsAmountNumericText).let { start ->
                    start..(start + pointsAmountNumericText.length)
                }
                spannable.setSpan(
                    TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), 2131296257)),
                    amountAppliedRefRange.first, amountAppliedRefRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // The second span runs from the literal "That's" to the end of the text, with the
                // same font and a color. This relies on the formatted resource containing that
                // word.
                val subtractedPhraseRefRange = rewardText.run {
                    indexOf("That's").let {
                        it..this.length
                    }
                }
                spannable.setSpan(
                    TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), 2131296257)),
                    subtractedPhraseRefRange.first, subtractedPhraseRefRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(getColor(2131099900)),
                    subtractedPhraseRefRange.first, subtractedPhraseRefRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                (findViewCached(R.id.W5) as TextView?)?.apply {
                    text = spannable
                }
            } else {
                // When rewards can't be applied, the summary shows the points available and, on a
                // second line, the points still needed.
                val pointsNumericText =
                    resources.getQuantityString(
                        2131755026,
                        checkoutViewModel.getRewardsAvailable(true, true),
                        checkoutViewModel.getRewardsAvailable(true, true))
                val rewardText = getString(2131887565, pointsNumericText)

                val needRewardsText = resources.getQuantityString(
                    2131755027,
                    checkoutViewModel.getRemainingPoints(), checkoutViewModel.getRemainingPoints()
                )

                val spannable = SpannableStringBuilder("$rewardText\n$needRewardsText")

                val availableRewardsRange = spannable.indexOf(pointsNumericText).let { start ->
                    start..(start + pointsNumericText.length)
                }
                spannable.setSpan(
                    TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), 2131296257)),
                    availableRewardsRange.first, availableRewardsRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // needRewardsText follows the newline, so the range from its first index to the
                // full length styles the whole second line.
                val needRewardsRange = spannable.indexOf(needRewardsText).let { start ->
                    start..spannable.length
                }
                spannable.setSpan(
                    TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), 2131296257)),
                    needRewardsRange.first, needRewardsRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(getColor(2131099900)),
                    needRewardsRange.first, needRewardsRange.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                (findViewCached(R.id.W5) as TextView?)?.apply {
                    text = spannable
                }
            }

            (findViewCached(R.id.Y5) as LinearLayout?)?.removeAllViews()
            // Rows are added in order: the purchase row, then bonus rows, a divider and a total
            // when any bonus applies. With a multiplier above 1, the middle column shows
            // getRewardsAvailable(false, false) struck through and the right column shows
            // getRewardsAvailable(true, false).
            if (rewardsPresenter.getPointMultiplier() > 1) {
                // "<quantity>x " prefix followed by the points-with-purchase label
                val pointsNeededText = SpannableStringBuilder(
                    rewardsPresenter.getPointMultiplier().toString() + "x ").apply {
                    // Both spans are set on the prefix alone before the label is appended. With
                    // SPAN_INCLUSIVE_EXCLUSIVE, text appended at the end falls outside them and
                    // keeps the default style.
                    setSpan(ForegroundColorSpan(getColor(2131099900)), 0, length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(
                        TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), 2131296257)),
                        0, length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    append(getString(R.string.points_with_purchase))
                }

                val eligiblePointsText = resources.getQuantityString(
                    2131755026,
                    checkoutViewModel.getRewardsAvailable(false, false),
                    checkoutViewModel.getRewardsAvailable(false, false))

                val availablePointsText = resources.getQuantityString(
                    2131755026,
                    checkoutViewModel.getRewardsAvailable(true, false),
                    checkoutViewModel.getRewardsAvailable(true, false))

                // strikeThroughRight false gives the row no top margin, so the first row sits at
                // the top of the list.
                val itemRow = createPointsRow(pointsNeededText, availablePointsText,
                    eligiblePointsText, strikeThroughRight = false)
                (findViewCached(R.id.Y5) as LinearLayout?)?.addView(itemRow)
            } else {
                val pointsNeededText: CharSequence = getString(R.string.points_with_purchase)

                val availablePointsText = resources.getQuantityString(
                    2131755026,
                    checkoutViewModel.getRewardsAvailable(true, false),
                    checkoutViewModel.getRewardsAvailable(true, false))

                // Without a multiplier the row has no middle column, and the left label stretches
                // up to the right text.
                val itemRow =
                    createPointsRow(pointsNeededText, availablePointsText, null, strikeThroughRight = false)
                (findViewCached(R.id.Y5) as LinearLayout?)?.addView(itemRow)
            }

            // Bonus rows, the divider and the total row appear only when at least one bonus is
            // positive. Otherwise the list holds only the purchase row.
            if (rewardsPresenter.getFirstPurchaseBonus() > 0 || rewardsPresenter.getSignupPoints() > 0) {
                if (rewardsPresenter.getFirstPurchaseBonus() > 0) {
                    val pointsNeededText: CharSequence = getString(R.string.first_purchase_bonus)

                    val availablePointsText = resources.getQuantityString(
                        2131755026,
                        rewardsPresenter.getFirstPurchaseBonus(),
                        rewardsPresenter.getFirstPurchaseBonus()
                    )

                    // Bonus rows use the default strikeThroughRight true, which gives each a 16dp
                    // top margin.
                    val itemRow = createPointsRow(pointsNeededText, availablePointsText, null)
                    (findViewCached(R.id.Y5) as LinearLayout?)?.addView(itemRow)
                }

                if (rewardsPresenter.getSignupPoints() > 0) {
                    val pointsNeededText: CharSequence = getString(R.string.signup_bonus)

                    val availablePointsText = resources.getQuantityString(
                        2131755026,
                        rewardsPresenter.getSignupPoints(), rewardsPresenter.getSignupPoints()
                    )

                   val itemRow = createPointsRow(pointsNeededText, availablePointsText, null)
                    (findViewCached(R.id.Y5) as LinearLayout?)?.addView(itemRow)
                }

                (findViewCached(R.id.Y5) as LinearLayout?)?.apply {
                    // The divider is a full-width 1dp view with a 16dp top margin, created in the
                    // fragment's context.
                    val rule = View(this@ReviewPurchaseFragment.context).apply {
                        setBackgroundColor(getColor(2131099691))
                        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                            dpToPx(1)).apply {
                            topMargin = dpToPx(16)
                        }
                    }
                    addView(rule)
                }

                // Total
                (findViewCached(R.id.Y5) as LinearLayout?)?.apply {
                    val pointsNeededText: CharSequence = getString(R.string.total_points_earned)

                    // The total uses getRewardsAvailable(true, true), the same figure that helps
                    // decide whether the section shows at all.
                    val availablePointsText = this@ReviewPurchaseFragment.resources.getQuantityString(
                        2131755026,
                        checkoutViewModel.getRewardsAvailable(true, true),
                        checkoutViewModel.getRewardsAvailable(true, true)
                    )

                    val totalRow = createPointsRow(pointsNeededText, availablePointsText, null)
                    addView(totalRow)
                }
            }

            // The toggle's label and end icon follow the list's current visibility, so after each
            // rebuild triggered by a click they match the new state.
            if((findViewCached(R.id.Y5) as LinearLayout?)?.visibility == View.VISIBLE) {
                (findViewCached(R.id.V5) as TextView?)?.setText(2131886746)
                (findViewCached(R.id.V5) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0, 2131230968, 0)
            } else {
                (findViewCached(R.id.V5) as TextView?)?.setText(2131887488)
                (findViewCached(R.id.V5) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0, 2131230964, 0)
            }

            (findViewCached(R.id.V5) as TextView?)?.setOnClickListener {
                // The transition starts on X5's parent so the surrounding layout animates the size
                // change. It is skipped if that parent isn't a ViewGroup.
                val parent = findViewCached(R.id.X5)?.parent

                if (parent is ViewGroup) {
                    TransitionManager.beginDelayedTransition(parent, transitionSet)
                }

                (findViewCached(R.id.Y5) as LinearLayout?)?.apply {
                    // Visibility is flipped before bindPointsSummary runs again, so the rebuild
                    // reads the new state. The rebuild empties and refills the list but never sets
                    // its visibility.
                    visibility = if (visibility == View.VISIBLE) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

                bindPointsSummary()
            }
        }
    }

    /**
     * Runs every binder in a fixed order. The parent fills event details and the subtotal into the
     * views it is given. refreshSubmitButton runs before setupPaymentFields, so the payment
     * listeners affect the button only after that. Focus then moves to a1 if it exists.
     */
    fun bindViews() {
        parentCheckoutFragment?.bindEventDetails(
            findViewCached(R.id.C1) as TextView?, findViewCached(R.id.c8) as TextView?,
            findViewCached(R.id.M6) as TextView?, findViewCached(R.id.h2) as TextView?,
            findViewCached(R.id.f8) as TextView?, false
        )
        parentCheckoutFragment?.populateSubtotal(findViewCached(R.id.H6) as LinearLayout?)

        // Only the literal value encore hides the i2 container; no other value changes it here.
        if (show?.fulfillmentMethod == "encore") {
            (findViewCached(R.id.i2) as LinearLayout?)?.visibility = View.GONE
        }

        bindTotal()
        bindCreditAmount()
        bindFulfillment()
        bindAgreements()
        bindGiftSummary()
        bindPointsSummary()
        refreshSubmitButton()
        setupPaymentFields()
        findViewCached(R.id.a1)?.requestFocus()
    }

    /**
     * Hides the row at o8 while gifting. Otherwise it shows the fulfillment type's label and
     * either the contact line or a prompt.
     */
    private fun bindFulfillment() {
        if (checkoutViewModel.isGifting) {
            (findViewCached(R.id.o8) as RelativeLayout?)?.visibility = View.GONE
        } else {
            (findViewCached(R.id.o8) as RelativeLayout?)?.visibility = View.VISIBLE

            val tx = checkoutViewModel.fulfillmentType

            (findViewCached(R.id.s8) as TextView?)?.apply {
                text = tx.informationLabel
            }

            // A null fulfillment and an invalid one show different string resources, both in the
            // same color.
            if (fulfillment != null) {
                // A type that requires an address checks isValidFull, and any other type checks
                // isValidMinimal. A null flag counts as valid because only an explicit false
                // fails: requiresAddress true with isValidFull null passes.
                val isValid = (tx.requiresAddress && fulfillment?.isValidFull != false) ||
                        (!tx.requiresAddress && fulfillment?.isValidMinimal != false)
                if (isValid) {
                    (findViewCached(R.id.n8) as TextView?)?.apply {
                        text = "${fulfillment?.firstName} ${fulfillment?.lastName}, ${formatFulfillmentPhone()}"
                    }
                    (findViewCached(R.id.n8) as TextView?)?.setTextColor(
                        ((findViewCached(R.id.n8) as TextView?)!!).context.getColor(
                        2131099809))
                } else {
                    (findViewCached(R.id.n8) as TextView?)?.apply {
                        setText(2131886873)
                    }
                    (findViewCached(R.id.n8) as TextView?)?.setTextColor(getColor(2131099690))
                }
            } else {
                (findViewCached(R.id.n8) as TextView?)?.apply {
                    setText(2131887155)
                }
                (findViewCached(R.id.n8) as TextView?)?.setTextColor(getColor(2131099690))
            }
        }
        // refreshSubmitButton runs in both branches, so the button reflects canCheckout after
        // fulfillment is rebound.
        refreshSubmitButton()
    }

    /**
     * Checks one of the two payment text fields for blankness and writes the error onto its
     * TextInputLayout. It returns true when an error was set, not when the field is valid. Any
     * other id or a null field sets no layout and returns false.
     */
    private fun validateEditText(editText: EditText?): Boolean {
        var error: String? = null
        var layout: TextInputLayout? = null

        when (editText?.id) {
            R.id.a2 -> {
                layout = (findViewCached(R.id.b2) as TextInputLayout?)
                if (editText?.text.isNullOrBlank()) {
                    error = getString(2131887387)
                }
            }
            R.id.i3 -> {
                layout = (findViewCached(R.id.j3) as TextInputLayout?)
                if (editText?.text.isNullOrBlank()) {
                    error = getString(2131887387)
                }
            }
        }

        // Assigning null clears a previous error, so a field filled since the last check loses its
        // message.
        layout?.error = error
        return error != null
    }

    /**
     * Enables the button only when both text fields are non-blank, the card widget returns
     * non-null cardParams, and the parent is neither loading nor back-blocked. Without a parent
     * that last condition counts as true. canCheckout is not consulted here.
     */
    private fun updateSubmitEnabled() {
        val isValid =
            (isNotNullOrBlank((findViewCached(R.id.a2) as AppCompatEditText?)?.text) &&
            isNotNullOrBlank((findViewCached(R.id.i3) as AppCompatEditText?)?.text))
                    && (findViewCached(R.id.W6) as CardInputWidget?)?.cardParams != null
        (findViewCached(R.id.O) as android.widget.Button?)?.isEnabled = isValid &&
            (parentCheckoutFragment?.let { !it.isLoading && !it.isBackBlocked } ?: true)
    }


    /**
     * Passes true to performCheckout only if the terms block is visible and its checkbox is
     * checked. A hidden block or missing checkbox sends false.
     */
    fun savePurchaseAgreement() {
        val termsAgreementVisible = (findViewCached(R.id.S3) as LinearLayout?)
            ?.visibility == View.VISIBLE
        checkoutViewModel.performCheckout(termsAgreementVisible && (findViewCached(R.id.Q3) as MaterialCheckBox?)?.isChecked == true)
    }

    /**
     * Handles values from the checkout results LiveData. A success goes to onCheckoutSuccess. A
     * failure clears the in-progress and loading state and shows an alert with a base string, plus
     * the error message when there is one; for an expired hold, the alert callback pops the back
     * stack. Any other result, including null, is ignored.
     */
    override fun onChanged(result: CheckoutViewModel.Result?) {
        if (result is CheckoutViewModel.Result.CheckoutSuccessResult) {
            onCheckoutSuccess(result.checkoutResponse)
        } else if (result is CheckoutViewModel.Result.CheckoutFailureError) {
            checkoutViewModel.isCheckoutInProgress = false
            parentCheckoutFragment?.setLoading(false)

            val errText = StringBuilder(getString(2131886542)).apply {
                result.error?.let { error ->
                    append(" ${error.message}")
                }
            }

            analytics.trackException(result.error)
            showFragmentErrorAlert(result.error, errText.toString(), false) { _ ->
                if (result.error is ExpiredHoldException) {
                    parentFragmentManager.popBackStackSafely()
                }
            }
            // A new observer receives the current value, so resetting it to null stops the same
            // failure from showing again after re-subscribing. The null then reaches onChanged and
            // is ignored.
            checkoutViewModel.checkoutResults.value = null
        }
    }

    /**
     * Runs when the submit button is tapped. The agreement passes if its container is hidden or
     * its checkbox is not explicitly unchecked, so a missing checkbox also passes. If it fails,
     * the scroll view brings the checkbox into view with a minus 100dp offset and shakes it.
     */
    fun submitPurchase() {
        val validTerms = (findViewCached(R.id.m5) as LinearLayout?)
            ?.visibility == View.GONE ||
            (findViewCached(R.id.l5) as MaterialCheckBox?)?.isChecked != false
        if (validTerms) {
            if (checkoutViewModel.isPaymentRequired()) {
                createPaymentMethod()
                // createPaymentMethod nulls creditCard when a field is blank, which sends this
                // check to the alert branch. A null paymentMethod goes there too.
                if (checkoutViewModel.paymentMethod?.creditCard != null) {
                    // Back is blocked before submission starts, so the controls are locked before
                    // the request is sent.
                    parentCheckoutFragment?.setBackBlocked(true)
                    parentCheckoutFragment?.submitPayment()
                } else {
                    showFragmentAlert("There were some errors in your payment info", "Payment Method Error", false)
                }
            } else {
                parentCheckoutFragment?.setBackBlocked(true)
                savePurchaseAgreement()
            }
        } else {
            (findViewCached(R.id.p6) as NestedScrollView?)?.scrollToView((findViewCached(R.id.l5) as MaterialCheckBox?), -dpToPx(100))
            val errorAnim: Animation = AnimationUtils.loadAnimation(activity, R.anim.shake)
            (findViewCached(R.id.l5) as MaterialCheckBox?)?.startAnimation(errorAnim)
        }
    }

    /**
     * Stores a new payment method in the view model from the card widget's params and the two text
     * fields, but only when both fields are non-blank. Otherwise it nulls creditCard on the method
     * already set; a null method stays null.
     */
    fun createPaymentMethod() {
        val hasPaymentValues = isNotNullOrBlank((findViewCached(R.id.a2) as AppCompatEditText?)?.text) &&
                isNotNullOrBlank((findViewCached(R.id.i3) as AppCompatEditText?)?.text)

        if (hasPaymentValues){
            val paymentMethod = paymentMethodsViewModel.addStripeCardLocal(
                (findViewCached(R.id.W6) as CardInputWidget?)?.cardParams,
                (findViewCached(R.id.a2) as AppCompatEditText?)?.text.toString(),
                (findViewCached(R.id.i3) as AppCompatEditText?)?.text.toString()
            )

            checkoutViewModel.paymentMethod = paymentMethod
        } else {
            checkoutViewModel.paymentMethod?.creditCard = null
        }
    }

    /**
     * Records the purchase and sends the revenue to OneSignal, with missing or unparsable revenue
     * counted as 0 (the text "abc" sends 0f). It then deletes the hold and leaves checkout:
     * digital-line purchases open the main activity, others select the main tab for the purchase
     * id.
     */
    fun onCheckoutSuccess(checkoutResponse: CheckoutResponse) {
        analytics.trackPurchase(checkoutResponse, checkoutViewModel.paymentMethod)
        OneSignalHelper.sendPurchaseOutcome(checkoutResponse.revenue?.toFloatOrNull() ?: 0f)
        checkoutViewModel.deleteHoldAfterPurchase()

        if (checkoutViewModel.isDigitalLine) {
            parentCheckoutFragment?.openMainActivity()
        } else {
            parentCheckoutFragment?.selectMainTab(checkoutResponse.purchaseId)
        }
    }

    /**
     * Builds one breakdown row as a RelativeLayout. The left label fills the space up to the
     * middle text, or up to the right text when there is no middle text. The right text is pinned
     * to the end, and both other texts are bottom-aligned with the left label.
     */
    fun createPointsRow(leftText: CharSequence, rightText: CharSequence, centerText: CharSequence?,
        strikeThroughRight: Boolean = true): View {
        val wrapper = RelativeLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            ).apply {
                // strikeThroughRight only decides the 16dp top margin; the strike-through itself
                // is applied to the middle text whenever one is given.
                if (strikeThroughRight) {
                    topMargin = dpToPx(16)
                }
            }
        }

        // Ids are generated up front so layout rules can refer to views not yet added, and each
        // row gets fresh ids that don't clash with other rows in the list.
        val leftTextViewId = View.generateViewId()
        val centerTextViewId = View.generateViewId()
        val rightViewId = View.generateViewId()

        MaterialTextView(wrapper.context).apply {
            id = leftTextViewId
            text = leftText
            textSize = 14f
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.CENTER_VERTICAL)
                // Without middle text the left label is bounded by the right view instead, or its
                // MATCH_PARENT width would run underneath it.
                if (centerText != null) {
                    addRule(RelativeLayout.START_OF, centerTextViewId)
                } else {
                    addRule(RelativeLayout.START_OF, rightViewId)
                }
                marginEnd = dpToPx(16)
            }
        }.also{
            wrapper.addView(it)
        }

        if (centerText != null) {
            MaterialTextView(wrapper.context).apply {
                id = centerTextViewId
                text = centerText
                textSize = 14f
                // The middle text gets a color and a strike-through, which marks it apart from the
                // figure on the right.
                setTextColor(getColor(2131100054))
                setStrikeThrough()
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_BOTTOM, leftTextViewId)
                    addRule(RelativeLayout.START_OF, rightViewId)
                    marginEnd = dpToPx(16)
                }
            }.also {
                wrapper.addView(it)
            }
        }

        MaterialTextView(wrapper.context).apply {
            id = rightViewId
            text = rightText
            textSize = 14f
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_BOTTOM, leftTextViewId)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }.also {
            wrapper.addView(it)
        }

        return wrapper
    }

    /**
     * Called by the card widget whenever its input changes. The button is enabled only when the
     * widget reports all fields valid, both text fields are non-blank and the parent is not
     * loading or back-blocked. invalidFields is not read.
     */
    override fun onInputChanged(allFieldsValid: Boolean, invalidFields: Set<CardValidCallback.Fields>) {
        val isValid = (if (allFieldsValid) {
            isNotNullOrBlank((findViewCached(R.id.a2) as AppCompatEditText?)?.text) &&
                    isNotNullOrBlank((findViewCached(R.id.i3) as AppCompatEditText?)?.text)
        } else {
            false
        })
        (findViewCached(R.id.O) as android.widget.Button?)?.isEnabled = isValid &&
            (parentCheckoutFragment?.let { !it.isLoading && !it.isBackBlocked } ?: true)
    }

    /**
     * The button is refreshed on each resume, so it reflects the parent's flags and canCheckout
     * when the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        refreshSubmitButton()
        analytics.trackScreenView(activity, Analytics.reviewPurchaseScreen)
    }

    /**
     * Click listeners and the COMP payment method are set before bindViews, and the observers come
     * last, so a value delivered on subscription meets fully bound views. The rows at o8 and l2
     * both call showWillCallCheckout(true) on the parent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(R.id.H) as FrameLayout?)?.applyBottomInsets(dpToPx(16))
        (findViewCached(R.id.O) as android.widget.Button?)?.setOnClickListener {
            submitPurchase()
        }
        (findViewCached(R.id.o8) as RelativeLayout?)?.setOnClickListener {
            parentCheckoutFragment?.showWillCallCheckout(true)
        }
        (findViewCached(R.id.l2) as RelativeLayout?)?.setOnClickListener {
            parentCheckoutFragment?.showWillCallCheckout(true)
        }

        // Without required payment a COMP method is set, so the view model has a payment method
        // when checkout runs without card entry.
        if (!checkoutViewModel.isPaymentRequired()) {
            checkoutViewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.COMP)
        }

        bindViews()
        // With the safe call, no observer is attached when checkoutResults is null. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        checkoutViewModel.checkoutResults?.observe(viewLifecycleOwner, Observer {
            onChanged(it)
        })
        // The toolbar title and labels depend on the event: donations get their own title and a
        // label on G6, digital lines get a title and new submit text, and anything else gets a
        // third title. A null event changes nothing. The non-null Button cast requires O to exist
        // when a digital-line event arrives.
        checkoutViewModel.eventLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isDonation) {
                    parentCheckoutFragment?.setToolbarTitle(2131887168)
                    (findViewCached(R.id.G6) as TextView?)?.setText(2131887267)
                } else {
                    if (checkoutViewModel.isDigitalLine) {
                        parentCheckoutFragment?.setToolbarTitle(2131887172)
                        (findViewCached(R.id.O) as Button).text = resources.getString(2131886788)
                    } else {
                        parentCheckoutFragment?.setToolbarTitle(2131887169)
                    }
                }
            }
        })
    }

    /**
     * Enables the submit button when the parent is not loading, canCheckout is true and the parent
     * is not back-blocked. Without a parent fragment the button is left as it is.
     */
    fun refreshSubmitButton() {
        parentCheckoutFragment?.apply {
            (findViewCached(R.id.O) as android.widget.Button?)?.apply {
                isEnabled = !isLoading && this@ReviewPurchaseFragment.checkoutViewModel.canCheckout() && !isBackBlocked
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the view is destroyed, so views from the old hierarchy are
        // never returned once a new view exists.
        clearViewCache()
    }

    /**
     * Looks a view up once and caches it. When the fragment has no view or the id isn't found, the
     * return inside getOrPut leaves the whole function with null before anything is stored, so a
     * later call tries again instead of caching the miss.
     */
    fun findViewCached(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            view?.findViewById(viewId) ?: return null
        }
    }

    /**
     * Overrides the base fragment's hook; onDestroyView calls it after super.onDestroyView().
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
