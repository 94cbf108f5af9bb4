/*
 * Builds the first checkout screen from the shared checkoutViewModel and rewardsPresenter: ticket
 * and cancellation notes, advisory text, the gift, premium and rewards options, credits, subtotal
 * and the action button. updateViews is the single rebuild path, and the rewards, premium,
 * gift-certificate and promo flows change model or presenter state before calling it. Promo codes
 * go out through submitGiftCertificate and come back through promoResults into onChanged, which
 * clears loading, rebuilds and then nulls the LiveData. A back press asks before the hold is
 * deleted, and only the deletion result lets the real back navigation through. onViewCreated wires
 * the listeners and observers before the first updateViews.
 */
package com.garlenex.ui.checkout

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.TypefaceSpanCompat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.transition.TransitionManager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.CurrencyUtil
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.setHtmlText
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

class BeginCheckoutFragment : CheckoutChildFragment(R.layout.fragment_checkout_begin) {

    /**
     * Starts disabled. onResume enables it only once checkoutViewModel.isInitialized, and onPause
     * and the hold-deletion result disable it, so only while enabled does a back press open the
     * cancel dialog instead of leaving.
     */
    override val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            showCancelDialog()
        }
    }

    /**
     * Reverses what scheduleButtonReset set up: the applied badge is hidden and apply becomes
     * clickable again, with the badge's parent animating the change.
     */
    private fun restoreCheckoutButtons() {
        TransitionManager.beginDelayedTransition(requireView().findViewById<Button>(R.id.promoAppliedButton).parent as ViewGroup)
        requireView().findViewById<Button>(R.id.promoAppliedButton)?.visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.promoApplyButton)?.isClickable = true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onGooglePayClicked(view: View) {
        // Google Pay is passed to the parent as a PaymentMethod of type GOOGLE_PAY; the parent
        // drives the rest of that payment.
        parentCheckoutFragment?.onPaymentMethodSelected(PaymentMethod(PaymentMethod.Type.GOOGLE_PAY))
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSecondaryButtonClicked(view: View) {
        parentCheckoutFragment?.startBraintreeCheckout()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onApplyClicked(view: View) {
        applyPromoCode()
    }

    /**
     * Every editor action counts as a submit, whatever the id or event. Returning true consumes
     * it, so the keyboard's action key applies the code just as the apply button does.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onPromoEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
        applyPromoCode()

        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onGiftCertToggleClicked(view: View) {
        // Flips the panel: if it is visible it collapses, and if it is INVISIBLE or GONE it
        // expands.
        if (requireView().findViewById<ConstraintLayout>(R.id.expandableGiftCertLayout) != null) {
            setGiftCertVisible(requireView().findViewById<ConstraintLayout>(R.id.expandableGiftCertLayout).visibility != View.VISIBLE)
        }
    }

    private fun updateTicketInfo() {
        // Donation events show neither the ticket notes nor the sit-with-friends text. Only the
        // advisory and MLB notices below still apply to them.
        if ((checkoutViewModel.event?.isDonation == true)) {
            if (requireView().findViewById<LinearLayout>(R.id.ticketInfoLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.ticketInfoLayout)?.visibility = View.GONE
            }
            if (requireView().findViewById<TextView>(R.id.sitWithFriendsText) != null) {
                requireView().findViewById<TextView>(R.id.sitWithFriendsText)?.visibility = View.GONE
            }
        } else {
            val ticketInfoString: SpannableString
            val boldStartIndex: Int
            val boldEndIndex: Int
            // The wording depends on whether the show allows cancellations, and a null show counts
            // as no. The bold range runs from the key phrase to the first '!' or '.' in the whole
            // string, plus one so that mark is included. For example, "Yes! You may cancel..."
            // gives start 0 and end 4, which bolds "Yes!".
            if (show?.allowPurchaseCancellations == true) {
                ticketInfoString = SpannableString(getString(R.string.checkout_ticket_info_string))
                boldStartIndex = ticketInfoString.indexOf("Yes!")
                boldEndIndex = ticketInfoString.indexOf('!') + 1
            } else {
                ticketInfoString = SpannableString(getString(R.string.checkout_ticket_info_string_nocancel))
                boldStartIndex = ticketInfoString.indexOf("your order cannot be canceled")
                boldEndIndex = ticketInfoString.indexOf('.') + 1
            }
            // indexOf returns -1 when the phrase is absent, and then the text is set without bold.
            // A null context also skips the bold but keeps the text.
            if (boldStartIndex > -1 && boldEndIndex > -1) {
                context?.let {
                    val typeface = ResourcesCompat.getFont(it, R.font.open_sans_bold)
                    ticketInfoString.setSpan(
                            TypefaceSpanCompat(typeface),
                            boldStartIndex,
                            boldEndIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
            if (requireView().findViewById<TextView>(R.id.ticketInfoText) != null) {
                requireView().findViewById<TextView>(R.id.ticketInfoText)?.text = ticketInfoString
            }
            if (requireView().findViewById<TextView>(R.id.ticketInfoLearnMore) != null) {
                requireView().findViewById<TextView>(R.id.ticketInfoLearnMore)?.setOnClickListener {
                    onLearnMoreClicked(it)
                }
            }
            // The notice appears only when the show explicitly sets allowSitWithFriends to false.
            // A true value or a null show hides it.
            if (show?.allowSitWithFriends == false) {
                if (requireView().findViewById<TextView>(R.id.sitWithFriendsText) != null) {
                    requireView().findViewById<TextView>(R.id.sitWithFriendsText)?.visibility = View.VISIBLE
                }
                context?.let {
                    val sitWithString = SpannableString(getString(R.string.sit_with_your_order))
                    val sitWithTypeface = ResourcesCompat.getFont(it, R.font.open_sans_bold)
                    sitWithString.setSpan(
                            TypefaceSpanCompat(sitWithTypeface),
                            0,
                            50,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    if (requireView().findViewById<TextView>(R.id.sitWithFriendsText) != null) {
                        requireView().findViewById<TextView>(R.id.sitWithFriendsText)?.text = sitWithString
                    }
                }
            } else {
                if (requireView().findViewById<TextView>(R.id.sitWithFriendsText) != null) {
                    requireView().findViewById<TextView>(R.id.sitWithFriendsText)?.visibility = View.GONE
                }
            }
        }
        // Both the check and the HTML call build the advisory text separately. A null or blank
        // result hides the whole advisory layout rather than showing an empty box.
        if (checkoutViewModel.buildAdvisoryText().isNotNullOrBlank()) {
            if (requireView().findViewById<TextView>(R.id.advisoryText) != null) {
                requireView().findViewById<TextView>(R.id.advisoryText)?.setHtmlText(checkoutViewModel.buildAdvisoryText())
            }
            if (requireView().findViewById<TextView>(R.id.advisoryText) != null) {
                // Without LinkMovementMethod, the links in the HTML advisory would render but
                // would not respond to taps.
                requireView().findViewById<TextView>(R.id.advisoryText)?.movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.advisoryLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.advisoryLayout)?.visibility = View.GONE
            }
        }
        if (requireView().findViewById<TextView>(R.id.mlbTicketNotice) != null) {
            // Shown only when isMlbTicket() returns true. A null show hides it.
            requireView().findViewById<TextView>(R.id.mlbTicketNotice)?.visibility =
                if (show?.isMlbTicket() == true) View.VISIBLE else View.GONE
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLearnMoreClicked(view: View?) {
        parentCheckoutFragment?.showEasyCancelFaq()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onContinueClicked(view: View?) {
        parentCheckoutFragment?.showWillCallCheckout()
    }

    private fun updateCreditsRow() {
        val creditsAmount = checkoutViewModel.availableCredit
        // The row appears when the subtotal total is above zero, or when gift certificates exist
        // and credit is above zero. With a zero total and no certificates, the row is hidden even
        // if credit is available.
        val hasAmountDue = checkoutViewModel.calculateSubtotal().getTotal() > 0f ||
                (checkoutViewModel.hasGiftCertificates() && checkoutViewModel.availableCredit > 0f)
        if (hasAmountDue) {
            if (requireView().findViewById<LinearLayout>(R.id.creditsLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.creditsLayout)?.visibility = View.VISIBLE
            }
            if (requireView().findViewById<TextView>(R.id.creditsAmountText) != null) {
                // Uses the device locale for the decimal mark. A credit of 12.5 shows as "$12.50",
                // or "$12,50" under a locale that uses a comma.
                val formattedText = String.format(Locale.getDefault(), "$%.2f", creditsAmount)
                requireView().findViewById<TextView>(R.id.creditsAmountText)?.text = formattedText
            }
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.creditsLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.creditsLayout)?.visibility = View.GONE
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSubscriptionToggled(view: View?) {
        // The presenter, not the checkbox, holds the premium choice. Flipping it and rebuilding
        // makes the checkbox, the card highlight and the totals follow the presenter.
        val currentUse = rewardsPresenter.isPremium()
        rewardsPresenter.setPremium(!currentUse)
        updateViews()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onRewardsButtonClicked(view: View?) {
        // The transition must start before redeemReward changes state. beginDelayedTransition
        // captures the current layout, so only changes made after it are animated.
        runTransition()
        rewardsPresenter.redeemReward()
        updateViews()
    }

    private fun updateViews() {
        // Gift options appear only for giftable orders. Each rebuild sets the checkbox from
        // isGifting and replaces the previous change listener.
        if (checkoutViewModel.isGiftable) {
            if (requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox) != null) {
                requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox)?.visibility = View.VISIBLE
            }
            if (requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox) != null) {
                requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox)?.isChecked = checkoutViewModel.isGifting
            }
            if (requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox) != null) {
                requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox)?.setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckChanged(buttonView, isChecked)
                }
            }
        } else {
            if (requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox) != null) {
                requireView().findViewById<MaterialCheckBox>(R.id.giftCheckBox)?.visibility = View.GONE
            }
        }
        // Passes the subtotal layout, and a callback that the parent decides when to run, for
        // undoing a redeemed reward.
        parentCheckoutFragment?.populateSubtotal(requireView().findViewById(R.id.subtotalLayout)) {
            // Same order as when applying a reward: start the animation, change the rewards state,
            // then rebuild the screen.
            runTransition()
            rewardsPresenter.resetRedeemed()
            updateViews()
        }
        if (requireView().findViewById<TextView>(R.id.totalText) != null) {
            requireView().findViewById<TextView>(R.id.totalText)?.text = CurrencyUtil.formatCurrencyFloat(checkoutViewModel.getTotalDue(true))
        }
        // These run after the subtotal and total so that each section reads the model state
        // already settled by this rebuild.
        updateTicketInfo()
        updateActionButton()
        updateCreditsRow()
        updateRewardsSection()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Flips isGifting on every checked-state change instead of reading isChecked.
        checkoutViewModel.isGifting = !checkoutViewModel.isGifting
    }

    private fun showCancelDialog() {
        context?.let {
            // Only the positive button does anything. "No" has a null listener and just dismisses
            // the dialog, so the hold stays.
            AlertDialog.Builder(it).setTitle(R.string.title_are_you_sure).setMessage(R.string.label_cancel_hold_warning).setPositiveButton(R.string.label_yes) { dialog, which ->
                onCancelConfirmed(dialog, which)
            }.setNegativeButton(R.string.title_no, null).create().tintButtonsOnShow().show()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCancelConfirmed(dialog: DialogInterface, id: Int) {
        // Loading stays on until onChanged receives HoldDeletionResult or HoldDeletionError; both
        // branches turn it off.
        parentCheckoutFragment?.setLoading(true)
        checkoutViewModel.deleteHold()
    }

    private fun applyPromoCode() {
        val code = requireView().findViewById<TextInputEditText>(R.id.promoCodeEditText)?.text?.toString() ?: ""
        // An empty or whitespace-only code shows the validation error and returns before loading
        // starts or anything is submitted. A non-blank code is sent as typed, without trimming.
        if (code.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout)?.error = getString(R.string.promo_validation)
            return
        }
        requireView().findViewById<TextInputEditText>(R.id.promoCodeEditText)?.hideKeyboardThen()
        requireView().findViewById<TextInputLayout>(R.id.promoCodeInputLayout)?.error = null
        (parentFragment as? CheckoutParentFragment)?.setLoading(true)
        // The answer arrives later on promoResults as PromoCodeResult or PromoCodeError, which
        // onChanged handles.
        checkoutViewModel.submitGiftCertificate(code)
    }

    /**
     * Called after a promo code succeeds, so the applied badge replaces the usable apply button
     * for a moment.
     */
    fun scheduleButtonReset() {
        requireView().findViewById<Button>(R.id.promoApplyButton)?.isClickable = false
        requireView().findViewById<Button>(R.id.promoAppliedButton)?.visibility = View.VISIBLE
        // For one second the applied state is shown and apply is not clickable, which blocks a
        // second submit of the same code. If the view is gone by then, nothing is restored.
        view?.postDelayed({
            if (view != null) restoreCheckoutButtons()
        }, 1000)
    }

    fun runTransition() {
        // Animates the next layout change of the subtotal section's parent
        (requireView().findViewById<LinearLayout>(R.id.subtotalLayout)?.parent as? ViewGroup)?.let { mainRoot ->
            TransitionManager.beginDelayedTransition(mainRoot, transitionSet)
        }
    }

    /**
     * Receives results from both promoResults and cartResults. A null or unlisted result falls
     * through to the empty else.
     */
    override fun onChanged(result: CheckoutViewModel.Result?) {
        when (result) {
            is CheckoutViewModel.Result.PromoCodeResult -> {
                (parentFragment as? CheckoutParentFragment)?.setLoading(false)
                // Clearing the field fires the TextWatcher from onViewCreated, which nulls
                // rewardsPromoData, and that observer then hides the rewards promo text.
                requireView().findViewById<TextInputEditText>(R.id.promoCodeEditText)?.setText("")
                updateViews()
                // Nulling the value keeps a re-created view from replaying the same result when it
                // observes again; the null lands in the else branch.
                checkoutViewModel.promoResults.value = null
                scheduleButtonReset()
            }
            is CheckoutViewModel.Result.PromoCodeError -> {
                (parentFragment as? CheckoutParentFragment)?.setLoading(false)
                analytics.trackException(result.error)
                showErrorAlert(R.string.promo_code_failed, result.error)
                checkoutViewModel.promoResults.value = null
            }
            is CheckoutViewModel.Result.SelectTicketsResult -> {
                parentCheckoutFragment?.setLoading(false)
                updateViews()
                if (checkoutViewModel.isInitialized && checkoutViewModel.event != null && checkoutViewModel.show != null && checkoutViewModel.hold != null) {
                    // Checkout-started tracking runs only when the model is initialized and event,
                    // show and hold are all present.
                    SegmentHelper().trackCheckoutStarted(checkoutViewModel.event!!, checkoutViewModel.show!!, checkoutViewModel.hold!!, checkoutViewModel.isInitialized)
                }
            }
            is CheckoutViewModel.Result.HoldDeletionResult -> {
                parentCheckoutFragment?.setLoading(false)
                // Must be disabled before onBackPressed. Otherwise the dispatcher would route the
                // press back to handleOnBackPressed and show the dialog again instead of leaving.
                backPressedCallback.isEnabled = false
                activity?.onBackPressed()
            }
            is CheckoutViewModel.Result.HoldDeletionError -> {
                parentCheckoutFragment?.setLoading(false)
                // The hold is kept and the back callback stays enabled, so the user can try to
                // cancel again.
                showErrorAlert(R.string.label_hold_deletion_error, result.error)
            }
            else -> {}
        }
    }

    fun setGiftCertVisible(visible: Boolean) {
        // Animates the next layout change in the parent of giftCertLayout, which covers the panel
        // opening or closing.
        TransitionManager.beginDelayedTransition((requireView().findViewById<LinearLayout>(R.id.giftCertLayout).parent as ViewGroup))

        if (requireView().findViewById<ConstraintLayout>(R.id.expandableGiftCertLayout) != null) {
            requireView().findViewById<ConstraintLayout>(R.id.expandableGiftCertLayout).visibility = if (visible) View.VISIBLE else View.GONE
        }
        // The arrow is set as the end (right) compound drawable to show whether the panel is open.
        val iconDrawable = if (visible) R.drawable.body_text_arrow_selected else R.drawable.body_text_arrow_unselected
        if (requireView().findViewById<TextView>(R.id.giftCertToggle) != null) {
            requireView().findViewById<TextView>(R.id.giftCertToggle).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconDrawable, 0)
        }

        if (!visible) {
            // Collapsing also dismisses the soft keyboard.
            hideKeyboardThen()
        }
    }

    fun updateActionButton() {
        // isDigitalLine only changes the label. The click always leads to showWillCallCheckout.
        if (checkoutViewModel.isDigitalLine) {
            if (requireView().findViewById<Button>(R.id.actionButton) != null) {
                requireView().findViewById<Button>(R.id.actionButton)?.setText(R.string.checkout_finish)
            }
        } else {
            if (requireView().findViewById<Button>(R.id.actionButton) != null) {
                requireView().findViewById<Button>(R.id.actionButton)?.setText(R.string.label_continue)
            }
        }
        if (requireView().findViewById<MaterialCardView>(R.id.secondaryPaymentCard) != null) {
            // The secondary payment card is hidden on every call, even though onViewCreated gives
            // it a click listener.
            requireView().findViewById<MaterialCardView>(R.id.secondaryPaymentCard)?.visibility = View.GONE
        }
        if (requireView().findViewById<Button>(R.id.actionButton) != null) {
            requireView().findViewById<Button>(R.id.actionButton)?.setOnClickListener {
                onContinueClicked(it)
            }
        }
        if (requireView().findViewById<MaterialCardView>(R.id.googlePayCard) != null) {
            requireView().findViewById<MaterialCardView>(R.id.googlePayCard)?.visibility =
                if (checkoutViewModel.loadingData.value == true && checkoutViewModel.isPaymentRequired()) View.VISIBLE else View.GONE
        }
    }

    fun updateRewardsSection() {

        // Hidden first, so it stays hidden when the remote-config flag is off or the presenter has
        // no premium product. Only a non-null product shows it.
        if (requireView().findViewById<LinearLayout>(R.id.premiumLayout) != null) {
            requireView().findViewById<LinearLayout>(R.id.premiumLayout)?.visibility = View.GONE
        }

        if (FirebaseHelper.RemoteConfig.isPremiumInCheckout) {
            rewardsPresenter.getPremiumProduct()?.let {
                if (requireView().findViewById<LinearLayout>(R.id.premiumLayout) != null) {
                    requireView().findViewById<LinearLayout>(R.id.premiumLayout)?.visibility = View.VISIBLE
                }
                // The flag is true whenever the user already has premium product details. It
                // chooses the title, subtitle, third feature line and checkbox label below.
                val showRenewalMessage = user?.premiumSubscriptionDetails?.productDetails != null
                if (showRenewalMessage) {
                    if (requireView().findViewById<TextView>(R.id.premiumTitle) != null) {
                        requireView().findViewById<TextView>(R.id.premiumTitle)?.setText(R.string.checkout_upgrade_to_premium)
                    }

                    if (requireView().findViewById<TextView>(R.id.premiumSubtitle) != null) {
                        requireView().findViewById<TextView>(R.id.premiumSubtitle)?.text = getString(R.string.checkout_turn_this_into_premium, it.name)
                    }
                } else {
                    if (requireView().findViewById<TextView>(R.id.premiumTitle) != null) {
                        requireView().findViewById<TextView>(R.id.premiumTitle)?.setText(R.string.checkout_renew_premium)
                    }

                    if (requireView().findViewById<TextView>(R.id.premiumSubtitle) != null) {
                        requireView().findViewById<TextView>(R.id.premiumSubtitle)?.setText(R.string.checkout_tax_deductable)
                    }
                }

                if (requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox) != null) {
                    requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox)?.isChecked = rewardsPresenter.isPremium()
                }
                // The highlight follows the checkbox state that was just set from
                // rewardsPresenter.isPremium(), not a separate flag.
                if (requireView().findViewById<FrameLayout>(R.id.premiumCard) != null) {
                    requireView().findViewById<FrameLayout>(R.id.premiumCard)?.foreground = if(requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox)?.isChecked == true) {
                        context?.getDrawable(R.drawable.shape_forground_selected)
                    } else {
                        null
                    }
                }
                if (requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox) != null) {
                    requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox)?.setOnClickListener {
                        onSubscriptionToggled(it)
                    }
                }

                if (requireView().findViewById<TextView>(R.id.premiumPriceText) != null) {
                    requireView().findViewById<TextView>(R.id.premiumPriceText)?.text = getString(R.string.then_just_monthly, it.monthlyPrice)
                }

                if (requireView().findViewById<TextView>(R.id.premiumFeaturesText) != null) {
                    // Joins three lines with newlines: free shipping, suppressed fees, and either
                    // monthly points or signup points, depending on showRenewalMessage.
                    requireView().findViewById<TextView>(R.id.premiumFeaturesText)?.text = listOf(
                        getString(R.string.premium_feature_free_shipping, it.holdHours),
                        getString(R.string.premium_feature_suppressed_fees, it.holdHours),
                        if (showRenewalMessage) getString(R.string.a_s_shipping_points_every_month, it.monthlyPoints) else getString(R.string.premium_feature_shipping_points, it.signupPoints)
                    ).joinToString(separator = "\n")
                }

                if (showRenewalMessage) {
                    if (requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox) != null) {
                        requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox)?.text = getString(R.string.checkout_yes_renew_premium_monthly, it.name)
                    }
                } else {
                    if (requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox) != null) {
                        requireView().findViewById<MaterialCheckBox>(R.id.premiumCheckBox)?.setText(R.string.checkout_yes_upgrade_my_account_to_premium)
                    }
                }
            }
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.premiumLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.premiumLayout)?.visibility = View.GONE
            }
        }
        if (checkoutViewModel.isRewardsEligible) {
            if (requireView().findViewById<ConstraintLayout>(R.id.rewardsLayout) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.rewardsLayout)?.visibility = View.VISIBLE
            }
            val tier = rewardsPresenter.getRewardsAvailable()
            // Tiers 1 to 9 use their own strings; any other value shows as its number, so 12
            // becomes "12" and 0 becomes "0".
            val tierString = when (tier) {
                1 -> getString(R.string.rewards_tier_1)
                2 -> getString(R.string.rewards_tier_2)
                3 -> getString(R.string.rewards_tier_3)
                4 -> getString(R.string.rewards_tier_4)
                5 -> getString(R.string.rewards_tier_5)
                6 -> getString(R.string.rewards_tier_6)
                7 -> getString(R.string.rewards_tier_7)
                8 -> getString(R.string.rewards_tier_8)
                9 -> getString(R.string.rewards_tier_9)
                else -> tier.toString()
            }

            // tier also picks the plural form. The bold span covers the first place tierString
            // appears in the message: at index 10 with length 3, that is 10 to 13, with the end
            // excluded.
            var rewardsSpannable: Spannable = SpannableStringBuilder(resources.getQuantityString(R.plurals.rewards_order_prompt, tier, tierString))
            val startRange = rewardsSpannable.indexOf(tierString)
            val endRange = startRange + tierString.length
            rewardsSpannable.setSpan(
                    TypefaceSpanCompat(ResourcesCompat.getFont(requireContext(), R.font.open_sans_bold)),
                    startRange, endRange,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            if (requireView().findViewById<TextView>(R.id.rewardsText) != null) {
                requireView().findViewById<TextView>(R.id.rewardsText)?.text = rewardsSpannable
            }

            if (requireView().findViewById<Button>(R.id.rewardsApplyButton) != null) {
                requireView().findViewById<Button>(R.id.rewardsApplyButton)?.setOnClickListener {
                    onRewardsButtonClicked(it)
                }
            }
        } else {
            if (requireView().findViewById<ConstraintLayout>(R.id.rewardsLayout) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.rewardsLayout)?.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tracks the start of checkout only when event, show and hold are all known at creation.
        // The SelectTicketsResult branch of onChanged also tracks it once data arrives.
        if (checkoutViewModel.event != null && checkoutViewModel.show != null && checkoutViewModel.hold != null) {
            SegmentHelper().trackCheckoutStarted(checkoutViewModel.event!!, checkoutViewModel.show!!, checkoutViewModel.hold!!, checkoutViewModel.isInitialized)
        }
        // Publishes an InitCheckoutResult on generalResults for whatever observes that LiveData.
        checkoutViewModel.generalResults.value = CheckoutViewModel.Result.InitCheckoutResult()
    }

    override fun onPause() {
        super.onPause()
        // Disabling here means back presses while another screen is on top never reach the cancel
        // dialog. onResume turns it back on.
        backPressedCallback.isEnabled = false
        hideKeyboardThen()
    }

    override fun onResume() {
        super.onResume()

        if (checkoutViewModel.isDigitalLine) {
            parentCheckoutFragment?.setToolbarTitle(R.string.checkout_title_order_confirmation)
        } else {
            parentCheckoutFragment?.setToolbarTitle(R.string.checkout_title_shipping)
        }
        // Interception turns on only after the model is initialized, so before that a back press
        // leaves without the dialog.
        backPressedCallback.isEnabled = checkoutViewModel.isInitialized
        analytics.trackScreenView(activity, Analytics.beginCheckoutScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds 16dp of bottom padding on top of the system inset so the content clears the
        // navigation area.
        requireView().findViewById<ConstraintLayout>(R.id.checkoutContentLayout)?.applyBottomInsets(dpToPx(16))

        requireView().findViewById<MaterialCardView>(R.id.googlePayCard)?.setOnClickListener {
            onGooglePayClicked(it)
        }
        requireView().findViewById<MaterialCardView>(R.id.secondaryPaymentCard)?.setOnClickListener {
            onSecondaryButtonClicked(it)
        }
        requireView().findViewById<Button>(R.id.promoApplyButton)?.setOnClickListener {
            onApplyClicked(it)
        }
        requireView().findViewById<TextInputEditText>(R.id.promoCodeEditText)?.setOnEditorActionListener { view, id, event ->
            onPromoEditorAction(view, id, event)
        }
        requireView().findViewById<TextView>(R.id.giftCertToggle)?.setOnClickListener {
            onGiftCertToggleClicked(it)
        }
        requireView().findViewById<TextInputEditText>(R.id.promoCodeEditText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit to the promo field drops the current rewards promo, so its message
                // disappears while the user types a new code.
                checkoutViewModel.rewardsPromoData.value = null
            }
        })
        // Observing with viewLifecycleOwner ends these subscriptions when the view is destroyed,
        // so no callback reaches a view that is gone.
        checkoutViewModel.promoResults?.observe(viewLifecycleOwner) {
            onChanged(it)
        }
        checkoutViewModel.cartResults?.observe(viewLifecycleOwner) {
            onChanged(it)
        }
        checkoutViewModel.rewardsPromoData?.observe(viewLifecycleOwner) { promoCode ->
            promoCode?.let {
                if (requireView().findViewById<TextView>(R.id.rewardsPromoText) != null) {
                    requireView().findViewById<TextView>(R.id.rewardsPromoText)?.visibility = View.VISIBLE
                }
                // Three attempts in turn: the float value cut to an int, then a plain int, then
                // the raw text. "10.00" gives "10". "abc" fails both parses and shows "abc". "0.5"
                // cuts to "0", fails the int parse and falls back to "0.5".
                var rewardStringAmount = it.value.toFloatOrNull()?.toInt()?.toString() ?: "0"
                if (rewardStringAmount == "0") {
                    rewardStringAmount = it.value.toIntOrNull()?.toString() ?: "0"
                }
                if (rewardStringAmount == "0") {
                    rewardStringAmount = it.value
                }
                if (requireView().findViewById<TextView>(R.id.rewardsPromoText) != null) {
                    requireView().findViewById<TextView>(R.id.rewardsPromoText)?.text = getString(R.string.rewards_promo_string, it.code, rewardStringAmount)
                }
            } ?: kotlin.run {
                if (requireView().findViewById<TextView>(R.id.rewardsPromoText) != null) {
                    requireView().findViewById<TextView>(R.id.rewardsPromoText)?.visibility = View.GONE
                }
            }

        }
        checkoutViewModel.loadingData.observe(viewLifecycleOwner) {
            updateActionButton()
        }
        // With no hold yet, the parent shows loading; the SelectTicketsResult branch of onChanged
        // clears it.
        if (checkoutViewModel.hold == null) {
            (parentFragment as? CheckoutParentFragment)?.setLoading(true)
        }
        // Builds the whole screen once, after every listener and observer is in place.
        updateViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
