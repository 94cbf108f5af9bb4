/*
 * Collects buyer contact details for a checkout step, plus an address and gift details when they
 * apply, checks them and passes them to the shared checkout view model. onViewCreated wires the
 * country spinner, phone field and buttons to a WillCallHelper, then refreshForm fills the fields
 * and calls updateGiftSection, which swaps labels and shows or hides the gift block according to
 * checkoutViewModel.isGifting. The submit button runs validateAndSubmit, which marks every invalid
 * field and only then saves and navigates. Every branch reads the fulfillmentType property, so a
 * donation event is always handled as a voucher.
 */
package com.garlenex.ui.checkout

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.util.PatternsCompat
import androidx.core.view.isVisible
import com.garlenex.R
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.ui.custom.PhoneSelectionEditText
import com.garlenex.util.DateUtil
import com.garlenex.util.PhoneFormatUtil
import com.garlenex.util.WillCallHelper
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar

class WillCallCheckoutFragment: CheckoutChildFragment(2131558578) {
    companion object {
        private val argFromReviewPurchase = "fromReviewPurchase"

        /**
         * The flag is stored in the fragment arguments because validateAndSubmit reads it with
         * requireArguments, which throws if the fragment was built without this factory.
         */
        fun newInstance(fromReviewPurchase: Boolean) = WillCallCheckoutFragment().apply {
            arguments = bundleOf(
                argFromReviewPurchase to fromReviewPurchase
            )
        }
    }

    /**
     * Created on first access, so the edit text it receives may be null; onViewCreated assigns
     * editText explicitly and onDestroyView clears it, which keeps the helper's reference in step
     * with the current view.
     */
    val willCallHelper: WillCallHelper by lazy {
        WillCallHelper(view?.findViewById<PhoneSelectionEditText>(R.id.T4))
    }

    /**
     * Runs all three checks (contact, address, gift) before deciding, so a single tap flags every
     * invalid field at once; nothing is saved unless all of them pass.
     */
    private fun validateAndSubmit() {
        hideKeyboardThen()

        // Errors from an earlier attempt are cleared first because the checks below only ever set
        // errors, never remove them.
        requireView().findViewById<TextInputLayout>(R.id.b2)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.j3)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.U4)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.l)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.l0)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.U6)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.A8)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.u2)?.setError(null)
        requireView().findViewById<TextInputLayout>(R.id.z2)?.setError(null)

        val first = requireView().findViewById<TextInputEditText>(R.id.a2)?.text?.toString()?.trim()
        val last = requireView().findViewById<TextInputEditText>(R.id.i3)?.text?.toString()?.trim()
        val phone = requireView().findViewById<PhoneSelectionEditText>(R.id.T4)?.text?.toString()?.trim()

        var hasError = false

        // Phone validity comes from willCallHelper.hasPhoneNumber, not from the trimmed phone
        // string, which is only used for formatting at submission.
        if (first.isNullOrBlank()
            || last.isNullOrBlank()
            || !willCallHelper.hasPhoneNumber()
        ) {
            hasError = true
            if (first.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.b2)?.setError(getString(2131886521))
            }
            if (last.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.j3)?.setError(getString(2131886523))
            }
            if (!willCallHelper.hasPhoneNumber()) {
                requireView().findViewById<TextInputLayout>(R.id.U4)?.setError(getString(2131886779))
            }
        }

        val street = requireView().findViewById<TextInputEditText>(R.id.k)?.text?.toString()?.trim()
        val extended = requireView().findViewById<TextInputEditText>(R.id.m)?.text?.toString()?.trim()
        val locality = requireView().findViewById<TextInputEditText>(R.id.k0)?.text?.toString()?.trim()
        val region = requireView().findViewById<TextInputEditText>(R.id.T6)?.text?.toString()?.trim()
        val postal = requireView().findViewById<TextInputEditText>(R.id.z8)?.text?.toString()?.trim()
        // The address is checked only when fulfillmentType.requiresAddress is true, and the
        // extended line m is never required; a donation event follows VOUCHER's requiresAddress.
        if (fulfillmentType.requiresAddress && (street.isNullOrBlank()
                    || locality.isNullOrBlank()
                    || region.isNullOrBlank()
                    || postal.isNullOrBlank()
                    )
        ) {
            hasError = true
            if (street.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.l)?.setError(getString(2131886518))
            }
            if (locality.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.l0)?.setError(getString(2131886520))
            }
            if (region.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.U6)?.setError(getString(2131886528))
            }
            if (postal.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.A8)?.setError(getString(2131886530))
            }
        }

        //gifting validations
        val giftAttributesRequest = if (checkoutViewModel.isGifting) {
            // Only email and sender name are checked; a blank gift message is accepted, and sendOn
            // comes from the view model, where the date picker stores it.
            val giftEmail = requireView().findViewById<TextInputEditText>(R.id.t2)?.text.toString().trim()
            val giftMessage = requireView().findViewById<TextInputEditText>(R.id.C2)?.text.toString().trim()
            val giftSenderName = requireView().findViewById<TextInputEditText>(R.id.y2)?.text.toString().trim()

            // A gift request is built only when the email is valid and the sender name is present.
            // Otherwise the result is null and hasError is set.
            if (giftEmail.isBlank() || !PatternsCompat.EMAIL_ADDRESS.matcher(giftEmail).matches() || giftSenderName.isBlank()) {
                hasError = true
                // One error covers both a blank email and text that fails
                // PatternsCompat.EMAIL_ADDRESS, such as a value with no @ sign.
                if (giftEmail.isBlank() || !PatternsCompat.EMAIL_ADDRESS.matcher(giftEmail).matches()) {
                    requireView().findViewById<TextInputLayout>(R.id.u2)?.setError(getString(2131886777))
                }
                if (giftSenderName.isBlank()) {
                    requireView().findViewById<TextInputLayout>(R.id.z2)?.setError(getString(2131886778))
                }
                null
            } else {
                CheckoutGiftAttributesRequest(
                    email = giftEmail,
                    message = giftMessage,
                    senderName = giftSenderName,
                    sendOn = checkoutViewModel.giftAttributes.sendOn
                )
            }
        } else {
            null
        }

        // Reached after every section has set its errors, so returning here leaves all of them
        // visible together.
        if (hasError)
            return

        // The !! operators hold because hasError is false only when first and last are non-blank.
        // The phone is converted to E.164 using the selected country's ISO code, the country name
        // falls back to "United States" when the helper has no country code, and address values
        // are passed even when not required, so they may be blank.
        checkoutViewModel.updateFulfillmentDetails(
            first!!,
            last!!,
            PhoneFormatUtil.formatNumberToE164(phone, willCallHelper.countryCode?.isoCode).toString(),
            willCallHelper.countryCode?.countryName ?: "United States",
            street,
            extended,
            locality,
            region,
            postal,
            giftAttributesRequest
        )

        // When opened from the review screen the fragment pops back to it; otherwise the parent
        // moves forward to the review step.
        when (requireArguments().getBoolean(argFromReviewPurchase))
        {
            true -> parentFragmentManager.popBackStack()
            false -> parentCheckoutFragment?.showReviewPurchase()
        }
    }

    /**
     * Switches the form between gift and normal mode; it also overwrites the s8 and m8 labels, so
     * when called from refreshForm it has the last word on them.
     */
    private fun updateGiftSection() {
        if (checkoutViewModel.isGifting) {
            view?.findViewById<LinearLayout>(R.id.B2)?.setVisibility(View.VISIBLE)
            view?.findViewById<TextView>(R.id.s8)?.setText(2131886704)
            view?.findViewById<TextView>(R.id.m8)?.setText(2131887535)

            checkoutViewModel.giftAttributes.let {
                view?.findViewById<TextInputEditText>(R.id.t2)?.setText(it.email)
                // sendOn is a Calendar and is shown in the slash date format; the picker below
                // writes it back through the same format.
                view?.findViewById<TextView>(R.id.D2)?.setText(DateUtil.instance.slashDateFormat().format(it.sendOn.time))
                view?.findViewById<TextInputEditText>(R.id.C2)?.setText(it.message)
                view?.findViewById<TextInputEditText>(R.id.y2)?.setText(it.senderName)
            }

            // The texts in x2 and w2 depend on show?.allowPurchaseCancellations; a null show, or a
            // false value, takes the else branch.
            if (show?.allowPurchaseCancellations == true) {
                view?.findViewById<TextView>(R.id.x2)?.setText(2131887388)
                view?.findViewById<TextView>(R.id.w2)?.setText(2131887590)
            } else {
                view?.findViewById<TextView>(R.id.x2)?.setText(2131887389)
                view?.findViewById<TextView>(R.id.w2)?.setText(2131886845)
            }

            // The listener is attached on every gifting refresh and replaces the previous one. The
            // picker opens on the stored sendOn date; Calendar and DatePickerDialog both count
            // months from zero, so the month passes through unchanged.
            view?.findViewById<TextView>(R.id.D2)?.setOnClickListener { view ->
                val currentSendOn: Calendar = checkoutViewModel.giftAttributes.sendOn
                val dlgGiftDatePicker = DatePickerDialog(
                    view.context,
                    { _, year, month, day ->
                        val cal = Calendar.getInstance()
                        // Calendar.getInstance keeps the current time of day, and set changes only
                        // the date, so the stored sendOn carries today's clock time on the chosen
                        // day.
                        cal.set(year, month, day)
                        this@WillCallCheckoutFragment.view?.findViewById<TextView>(R.id.D2)?.setText(DateUtil.instance.slashDateFormat().format(cal.time))
                        checkoutViewModel.giftAttributes.sendOn = cal
                    },
                    currentSendOn.get(Calendar.YEAR),
                    currentSendOn.get(Calendar.MONTH),
                    currentSendOn.get(Calendar.DAY_OF_MONTH))

                // The earliest date allowed is now; when the show has an expiry, that date becomes
                // the latest choice.
                dlgGiftDatePicker.getDatePicker().setMinDate(Calendar.getInstance().timeInMillis)
                if (show?.expiresAt.isNotNullOrBlank()) {
                    // A malformed expiresAt is only logged, and the picker then opens with no
                    // maximum date.
                    runCatching {
                        val expiresAtDate = DateUtil.instance.isoMillisFormat().parse(show?.expiresAt!!)
                        val expiresAtCal = Calendar.getInstance().apply {
                            time = expiresAtDate
                        }
                        dlgGiftDatePicker.datePicker.maxDate = expiresAtCal.timeInMillis

                    }.onFailure { err ->
                        dlgGiftDatePicker.logError("Error parsing show expiry date", err)
                    }
                }
                dlgGiftDatePicker.show()
            }
        } else {
            // In normal mode the gift block B2 is hidden, s8 takes the fulfillment type's label,
            // and m8 depends on whether this is a digital line.
            view?.findViewById<LinearLayout>(R.id.B2)?.setVisibility(View.GONE)

            view?.findViewById<TextView>(R.id.s8)?.setText(fulfillmentType.informationLabel)
            if (checkoutViewModel.isDigitalLine) {
                view?.findViewById<TextView>(R.id.m8)?.setText(resources.getString(2131887534))
            } else {
                view?.findViewById<TextView>(R.id.m8)?.setText(2131887533)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The helper is held by the fragment and outlives its view, so the reference to the
        // destroyed view's edit text is dropped here.
        willCallHelper.editText = null
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard so it does not stay open when another screen takes over.
        hideKeyboardThen()
    }

    override fun onResume() {
        super.onResume()
        // Title priority: donation first, then gifting, then plain will call (not a digital line,
        // not Encore, type WILLCALL), else the default; a null event counts as not a donation.
        if (checkoutViewModel?.event?.isDonation == true) {
            parentCheckoutFragment?.setToolbarTitle(2131887499)
        } else if (checkoutViewModel.isGifting) {
            parentCheckoutFragment?.setToolbarTitle(2131886704)
        } else {
            if (checkoutViewModel?.isDigitalLine == false &&
                checkoutViewModel?.isEncoreFulfillment == false &&
                fulfillmentType == FulfillmentType.WILLCALL
            ) {
                parentCheckoutFragment?.setToolbarTitle(2131887542)
            } else {
                parentCheckoutFragment?.setToolbarTitle(2131886428)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bottom inset is added as a 16 dp margin on H.
        requireView().findViewById<FrameLayout>(R.id.H)?.applyBottomInsets(dpToPx(16), useMargin = true)

        willCallHelper.editText = requireView().findViewById<PhoneSelectionEditText>(R.id.T4)

        // The adapter is set before the listener, and each selected row position goes to
        // selectCountryCode.
        requireView().findViewById<Spinner>(R.id.G0)?.let { countryCodeSpinner ->
            countryCodeSpinner.setAdapter(CountryCodeAdapter(view.context))
        }
        requireView().findViewById<Spinner>(R.id.G0)?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                willCallHelper.selectCountryCode(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        // indexOfCountryCode returns -1 when there is no match; in that case the spinner keeps its
        // default row.
        willCallHelper.indexOfCountryCode().takeIf { it > -1 }?.let {
            requireView().findViewById<Spinner>(R.id.G0)?.setSelection(it)
        }

        requireView().findViewById<TextInputEditText>(R.id.C2)?.setVerticalScrollBarEnabled(true)
        requireView().findViewById<TextInputEditText>(R.id.C2)?.setMovementMethod(ScrollingMovementMethod())

        requireView().findViewById<Button>(R.id.C0)?.setOnClickListener {
            validateAndSubmit()
        }

        // The keyboard is hidden and the action consumed only when the address block n is not
        // visible and gifting is off. Otherwise the listener returns false and the default editor
        // action runs.
        requireView().findViewById<PhoneSelectionEditText>(R.id.T4)?.setOnEditorActionListener { v, _, _ ->
            (requireView().findViewById<LinearLayout>(R.id.n)?.isVisible != true
                    && checkoutViewModel?.isGifting != true)
            .apply {
                if (this)
                    v.hideKeyboardThen()
            }
        }

        // The helper also serves as the phone field's TextWatcher.
        requireView().findViewById<PhoneSelectionEditText>(R.id.T4)?.addTextChangedListener(willCallHelper)

        // Region ends input unless gifting is on, when the gift fields still follow it.
        requireView().findViewById<TextInputEditText>(R.id.T6)?.setOnEditorActionListener {
            v, _, _ ->
            (checkoutViewModel?.isGifting != true)
                .apply {
                    if (this)
                        v.hideKeyboardThen()
                }

        }

        // The sender name is always the last field, so its action always closes the keyboard and
        // is consumed.
        requireView().findViewById<TextInputEditText>(R.id.y2)?.setOnEditorActionListener {
            v, _, _ ->
            v.hideKeyboardThen()
            true
        }

        requireView().findViewById<TextView>(R.id.R)?.setOnClickListener {
            // The flag is stored in the view model, so validateAndSubmit and onResume see the same
            // gifting state.
            checkoutViewModel.isGifting = !checkoutViewModel.isGifting
            updateGiftSection()
        }

        refreshForm()
    }

    /**
     * Results from the view model are ignored; this screen reads its state directly when
     * refreshing.
     */
    override fun onChanged(t: CheckoutViewModel.Result?) {
        //do nothing
    }

    /**
     * Fields are filled from the saved fulfillment unless gifting is on and no gift email is set
     * yet. The phone prefers phoneFormatted when present and is reformatted for the selected
     * country.
     */
    fun refreshForm() {
        if (!checkoutViewModel.isGifting || !checkoutViewModel.giftAttributes.email.isNullOrBlank()) {
            fulfillment?.let { fulfillment ->
                view?.findViewById<TextInputEditText>(R.id.a2)?.setText(fulfillment.firstName)
                view?.findViewById<TextInputEditText>(R.id.i3)?.setText(fulfillment.lastName)

                val phoneNumber = if (fulfillment.phoneFormatted.isNotNullOrBlank()) fulfillment.phoneFormatted else fulfillment.phone
                view?.findViewById<PhoneSelectionEditText>(R.id.T4)?.setText(PhoneFormatUtil.formatNumber(phoneNumber, willCallHelper.countryCode?.isoCode))

                view?.findViewById<TextInputEditText>(R.id.k)?.setText(fulfillment.address?.streetAddress)
                view?.findViewById<TextInputEditText>(R.id.m)?.setText(fulfillment.address?.extendedAddress)
                view?.findViewById<TextInputEditText>(R.id.k0)?.setText(fulfillment.address?.locality)
                view?.findViewById<TextInputEditText>(R.id.T6)?.setText(fulfillment.address?.region)
                view?.findViewById<TextInputEditText>(R.id.z8)?.setText(fulfillment.address?.postalCode)
            }
        }

        // Address block n shows only when the type needs an address and is not DIGITAL_LINE.
        if (!fulfillmentType.requiresAddress || fulfillmentType == FulfillmentType.DIGITAL_LINE) {
            view?.findViewById<LinearLayout>(R.id.n)?.setVisibility(View.GONE)
        } else {
            view?.findViewById<LinearLayout>(R.id.n)?.setVisibility(View.VISIBLE)
        }

        view?.findViewById<TextView>(R.id.s8)?.setText(if(fulfillmentType != FulfillmentType.WILLCALL) {
            getString(2131886428)
        } else {
            getString(2131887055)
        })

        // The button text changes only for a digital line and is never reset, so it depends on the
        // layout's default otherwise.
        if (checkoutViewModel.isDigitalLine) {
            view?.findViewById<Button>(R.id.C0)?.setText(resources.getString(2131887172))
        }

        updateGiftSection()
    }

    /**
     * Worked out on each read, so a change to the event or the view model's type takes effect the
     * next time the form refreshes or validates.
     */
    private val fulfillmentType: FulfillmentType get() {
        return if (checkoutViewModel?.event?.isDonation == true)
            FulfillmentType.VOUCHER
        else
            checkoutViewModel.fulfillmentType
    }
}
