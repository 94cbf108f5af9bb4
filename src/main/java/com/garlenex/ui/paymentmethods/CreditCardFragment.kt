/*
 * Collects a new payment card and hands the saved payment method back to the target fragment. It
 * uses either a field-by-field form for Braintree or the Stripe card widget, chosen by the
 * activity-scoped view model's paymentProcessor. onViewCreated shows the matching form and wires
 * the listeners and observers. onSubmitClicked then either stores the card locally and returns it
 * at once, or sends it to the processor, whose result comes back through the Braintree listener
 * callbacks or the view model's LiveData. setFormEnabled takes a "disabled" flag and locks the
 * inputs while a request runs; the result handlers unlock them again. The view model outlives the
 * view, so each observer resets its LiveData to null after handling it, and a rebuilt view does
 * not act on the same value twice.
 */
package com.garlenex.ui.paymentmethods

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.BraintreeError
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PaymentMethodNonce
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.helper.BraintreeHelper
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.presenter.PaymentMethodPresenter
import com.garlenex.ui.checkout.PaymentProcessor
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.AlertUtil
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.getTextInputLayout
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw720Dp
import com.garlenex.util.logError
import com.garlenex.util.ignoreValues
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.setOnDoneAction
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentAlert
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardValidCallback
import org.json.JSONObject

/**
 * Implements the Braintree nonce and error listeners and the Stripe card-validity callback, so one
 * fragment serves both processors; which form is shown depends only on viewModel.paymentProcessor
 * when the view is created.
 */
class CreditCardFragment : GoldstarBaseFragment(R.layout.credit_card_fragment),
    PaymentMethodNonceCreatedListener,
    BraintreeErrorListener,
    CardValidCallback {

    /**
     * These are the argument keys; creditCardKey is also the extra name under which
     * returnPaymentMethod puts the result for the target fragment.
     */
    companion object {

        val fromCheckoutKey = "fromCheckout"
        val creditCardKey = "creditCard"
        val holdStripeAccountKey = "holdStripeAccount"

        /**
         * fromCheckout decides whether the keep-or-save switch is shown and whether the button
         * reads Pay. holdStripeAccount is read back through holdStripeAccountArg when a Stripe
         * setup succeeds, and a null value is stored and read back as null.
         */
        fun newInstance(fromCheckout: Boolean, holdStripeAccount: String?): CreditCardFragment {
            return CreditCardFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(fromCheckoutKey, fromCheckout)
                    putString(holdStripeAccountKey, holdStripeAccount)
                }
            }
        }
    }

    /**
     * Computed on every access rather than stored. It returns null when the host is not an
     * AppCompatActivity; otherwise it returns whatever BraintreeHelper.createFragment gives for
     * the current Braintree token, which may still be null before the view model has one.
     */
    val braintreeFragment: BraintreeFragment?
        get() {
            val activity = activity as? AppCompatActivity ?: return null
            return BraintreeHelper.createFragment(activity, viewModel.braintreeToken.value)
        }

    // Dependencies
    private val viewModel: PaymentMethodsViewModel by viewModels({requireActivity()}){
        // The view model is scoped to the activity, not to this fragment, so its LiveData values
        // outlive this view and are shared with other fragments of the same activity.
        PaymentMethodsViewModelFactory(repository, app)
    }

    // Members
    private var inputsDisabled = false
    /**
     * stripeCardValid holds the card widget's last reported validity and starts false, so the
     * Stripe submit button stays off until onInputChanged reports a valid card. inputsDisabled,
     * above, mirrors the last setFormEnabled argument and lives on the fragment, so onViewCreated
     * can restore the locked state when the view is rebuilt.
     */
    private var stripeCardValid = false

    /**
     * Null when no arguments were set or when the account was stored as null.
     */
    private val holdStripeAccountArg: String?
        get() = arguments?.getString(holdStripeAccountKey)

    /**
     * Each view getter calls findViewById on every access and yields null before onViewCreated or
     * after the view is destroyed, so the safe calls throughout become no-ops at those times
     * instead of crashes.
     */
    private val fragmentRoot: View? get() = view?.findViewById(R.id.fragmentRoot)
    private val firstNameEdit: TextInputEditText? get() = view?.findViewById(R.id.firstNameEdit)
    private val lastNameEdit: TextInputEditText? get() = view?.findViewById(R.id.lastNameEdit)
    private val cardNumberEdit: TextInputEditText? get() = view?.findViewById(R.id.cardNumberEdit)
    private val dateEdit: TextInputEditText? get() = view?.findViewById(R.id.dateEdit)
    private val cvvEdit: TextInputEditText? get() = view?.findViewById(R.id.cvvEdit)
    private val postalEdit: TextInputEditText? get() = view?.findViewById(R.id.postalEdit)
    private val first_name_input_layout: TextInputLayout? get() = view?.findViewById(R.id.first_name_input_layout)
    private val last_name_input_layout: TextInputLayout? get() = view?.findViewById(R.id.last_name_input_layout)
    private val number_input_layout: TextInputLayout? get() = view?.findViewById(R.id.number_input_layout)
    private val date_input_layout: TextInputLayout? get() = view?.findViewById(R.id.date_input_layout)
    private val cvv_input_layout: TextInputLayout? get() = view?.findViewById(R.id.cvv_input_layout)
    private val postal_input_layout: TextInputLayout? get() = view?.findViewById(R.id.postal_input_layout)
    private val braintreeForm: View? get() = view?.findViewById(R.id.braintreeForm)
    private val stripeForm: CardInputWidget? get() = view?.findViewById(R.id.stripeForm)
    private val stripeLabel: TextView? get() = view?.findViewById(R.id.stripeLabel)
    private val switchLayout: View? get() = view?.findViewById(R.id.switchLayout)
    private val payWithTypeSwitch: CompoundButton? get() = view?.findViewById(R.id.payWithTypeSwitch)
    private val submitButton: Button? get() = view?.findViewById(R.id.submitButton)

    /**
     * Shows this fragment as a dialog through the showDialogFragment extension; nothing happens
     * when manager is null.
     */
    fun present(context: Context?, manager: FragmentManager?) {
        manager?.showDialogFragment(context, this)
    }

    /**
     * Handles two error shapes. If AlertUtil recognises a field error response, the first message
     * for each field goes onto the matching layout, with the expiry layout taking the month error
     * and falling back to the year error only when there is none. Otherwise the error text is
     * parsed as CreditCard JSON, and its errors supply only the CVV message.
     */
    private fun handleError(throwable: Throwable) {
        val errorResponse = AlertUtil.toErrorResponse(throwable)
        if (errorResponse != null) {
            number_input_layout?.error = errorResponse.number.firstOrNull()
            cvv_input_layout?.error = errorResponse.verificationValue.firstOrNull()
            date_input_layout?.error = errorResponse.month.firstOrNull()
            if (date_input_layout?.error == null) {
                date_input_layout?.error = errorResponse.year.firstOrNull()
            }
            postal_input_layout?.error = errorResponse.postalCode.firstOrNull()
            analytics.trackException(throwable)
            showErrorAlert(R.string.payment_alert_title, throwable)

        } else {
            try {
                // If the text is not valid CreditCard JSON, the outer catch shows the alert with
                // the original throwable instead of the title-only alert.
                val creditCard = JsonHelper.fromString(
                    AlertUtil.extractErrorMessage(throwable),
                    CreditCard::class.java
                )
                creditCard?.errors?.let { errors -> cvv_input_layout?.error = errors.cvv.firstOrNull() }

                // Analytics has its own try, so a failure turning the errors into JSON only logs
                // and still reaches the alert below.
                try {
                    creditCard?.errors?.let { errors -> analytics.trackContext(JSONObject(JsonHelper.toJson(errors))) }

                } catch (e: Exception) {
                    logError("Error parsing json", e)
                }

                showErrorAlert(R.string.payment_alert_title, null)
            } catch (e: Exception) {
                logError("Error parsing error response", e)
                showErrorAlert(R.string.payment_alert_title, throwable)
            }

        }
    }

    /**
     * Delivers the method to the target fragment as a RESULT_OK intent, then pops the back stack
     * up to and including the entry named after this class, which closes the form. A null method
     * is still sent.
     */
    private fun returnPaymentMethod(paymentMethod: PaymentMethod?) {
        val returnIntent = Intent()
        returnIntent.putExtra(creditCardKey, paymentMethod)

        // When there is no target fragment, the result is dropped but the pop below still runs.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, returnIntent)

        parentFragmentManager.popBackStackSafely(CreditCardFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }


    private fun setupListeners() {
         // The done action on the last field validates it and hides the keyboard only when it
         // passed; for example, an empty postal code sets the required error and keeps the
         // keyboard up.
         postalEdit?.setOnDoneAction { v ->
             // Attempt to validate as user completes field.
             // Do not hide keyboard in case of error.
             if (!validateField(v as EditText)) {
                 v.hideKeyboardThen()
             }
         }

         // Validate each field when it loses focus and refresh the submit button on every change.
         listOfNotNull(
             firstNameEdit,
             lastNameEdit,
             cardNumberEdit,
             dateEdit,
             cvvEdit,
             postalEdit
         ).forEach {
             // All six fields get both listeners, so leaving a field validates it and every
             // keystroke re-evaluates the submit button.
             it.apply {
                 setOnFocusChangeListener { v, hasFocus ->
                     if (!hasFocus) {
                        validateField(v as EditText)
                    } else{
                         // clear the field's error while it is being edited
                         (v as? TextInputEditText)?.getTextInputLayout()?.setError(null)
                     }
                 }

                 addTextChangedListener(object : TextWatcher{
                     override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                     }

                     override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                         updateSubmitButton()
                     }

                     override fun afterTextChanged(s: Editable?) {

                     }
                 })
             }
         }

         // update the card brand icon as the number is typed
        cardNumberEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateCardBrandIcon()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // insert or remove the "/" after the two month digits
        dateEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Auto-inserts the month separator. Typing "1" then "2" gives length 2 with count 1,
            // so the text becomes "12/" with the cursor after the slash. Deleting the slash from
            // "12/" leaves "12" with count 0, so the second month digit is removed too, giving
            // "1". setText re-enters this watcher, but the new length is 3 or 1, so the nested
            // call changes nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    if (dateEdit?.text?.length ?: 0 == 2) {
                        if (count > 0) {
                            dateEdit?.setText("$s/")
                            dateEdit?.setSelection(3)
                        } else if ((s.length) > 1) {
                            dateEdit?.setText(s.subSequence(0, 1).toString())
                            dateEdit?.setSelection(1)
                        } else {
                            dateEdit?.setText(null)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The switch starts checked, which sends the card to the processor. Outside checkout the
        // switch is also hidden, so the user cannot choose to keep the card only on the device.
        payWithTypeSwitch?.isChecked = true

        // Build variables based on arguments
        if (arguments?.getBoolean(fromCheckoutKey) != true) {
            payWithTypeSwitch?.isChecked = true
            switchLayout?.visibility = View.GONE
        }

        // From checkout the same button submits and pays, so it is relabelled.
        if (arguments?.getBoolean(fromCheckoutKey) == true) {
            submitButton?.setText(R.string.pay)
        }
    }

    /**
     * Clears old errors, then builds the card for the active processor. With the switch checked,
     * the card goes to the processor and the form stays locked until a callback or observer
     * unlocks it. With it unchecked, the card is stored through the view model and returned at
     * once. Any other processor does nothing.
     */
    private fun onSubmitClicked(v: View?) {
        v?.hideKeyboardThen()

        clearErrors()

        when (viewModel.paymentProcessor) {
            PaymentProcessor.BRAINTREE -> {
                // A card kept only locally gets the next free local id.
                val localId =
                    if (payWithTypeSwitch?.isChecked == false) {
                        // Only the local branch needs an id; 0 is passed for cards sent to
                        // Braintree.
                        viewModel.getNextAvailableLocalId()
                    } else {
                        0
                    }

                // Expiry month and year both come from the single date field through
                // PaymentMethodPresenter; the CVV is sent as null when blank rather than as an
                // empty string.
                val card = CreditCard(
                    localId = localId,
                    number = cardNumberEdit?.text?.toString(),
                    month = PaymentMethodPresenter.getExpiryMonth(
                        dateEdit?.text?.toString()
                    ).toInt(),
                    year = PaymentMethodPresenter.getExpiryYear(
                        dateEdit?.text?.toString()
                    ).toInt(),
                    firstName = firstNameEdit?.text?.toString(),
                    lastName = lastNameEdit?.text?.toString(),
                    maskedNumber = PaymentMethodPresenter.maskCardNumber(cardNumberEdit?.text?.toString()),
                    cardType = PaymentMethodPresenter.getCardType(cardNumberEdit?.text?.toString())?.toString(),
                    postalCode = postalEdit?.text?.toString(),
                    verificationValue = if (cvvEdit?.text.isNotNullOrBlank()) cvvEdit?.text?.toString() else null
                )

                // The argument means disabled, so true locks the inputs and shows the loading view
                // before the request starts.
                setFormEnabled(true)
                submitCard(card, payWithTypeSwitch?.isChecked ?: false)
            }

            PaymentProcessor.STRIPE -> {
                // Checked sends the card to Stripe; unchecked keeps a local copy built from the
                // widget's params.
                if (payWithTypeSwitch?.isChecked == true) {

                    // first generate the card params from the form
                    val params = stripeForm?.cardParams?.apply {
                        name = "${firstNameEdit?.text} ${lastNameEdit?.text}"
                    } ?: return

                    // generate a "payment method creation" params
                    val paymentMethodParams = PaymentMethodCreateParams.createCard(params)

                    setFormEnabled(true)

                    // Nothing here unlocks the form; that happens only when onError or one of the
                    // observers set in onViewCreated calls setFormEnabled(false).
                    viewModel.addCreditCardToStripe(this@CreditCardFragment, paymentMethodParams)

                }
                else{
                    // add credit card locally
                    analytics.trackSocialEvent(Analytics.addCreditCardLocallyScreen)

                    // The local path returns straight away with whatever addStripeCardLocal
                    // builds, never locks the form, and may pass null params when the widget has
                    // none.
                    returnPaymentMethod(viewModel.addStripeCardLocal(stripeForm?.cardParams, firstNameEdit?.text.toString(), lastNameEdit?.text.toString()))
                }
            }

            else -> {}
        }
    }

    /**
     * Runs before each submit so errors from an earlier attempt do not linger next to new ones.
     */
    private fun clearErrors(){
        number_input_layout?.error = null
        cvv_input_layout?.error = null
        date_input_layout?.error = null
        postal_input_layout?.error = null
        first_name_input_layout?.error = null
        last_name_input_layout?.error = null
    }

    /**
     * holdStripeAccount receives the switch state. When it is true, the presenter submits the card
     * through the Braintree fragment, and because this fragment is registered as its listener, the
     * outcome returns through onPaymentMethodNonceCreated or onError. When it is false, the card
     * is saved locally and returned immediately.
     */
    private fun submitCard(card: CreditCard, holdStripeAccount: Boolean){
        if (holdStripeAccount) {
            viewModel.paymentProcessorPresenter.submitBraintreeCard(braintreeFragment, card)

        }else{
            analytics.trackSocialEvent(Analytics.addCreditCardLocallyScreen)

            returnPaymentMethod(viewModel.addLocalCreditCard(card))
        }
    }

    /**
     * For Braintree the button needs both names, a CVV of at least 3 characters, a postal code and
     * a date, a trimmed card number of 12 to 19 characters (16 passes, 11 does not), and an expiry
     * accepted by isExpiryValid, with an unparsable month or year passed as 0.
     */
    private fun updateSubmitButton(){
        if (viewModel.paymentProcessor == PaymentProcessor.BRAINTREE) {
            val braintreeEnabled = firstNameEdit?.text.isNotNullOrBlank()
                    && lastNameEdit?.text.isNotNullOrBlank()
                    && (cvvEdit?.text?.length ?: 0) >= 3
                    && postalEdit?.text.isNotNullOrBlank()
                    && dateEdit?.text.isNotNullOrBlank()
                    && cardNumberEdit?.text?.trim()?.length in 12..19

            // parse month and year
            val monthStr = PaymentMethodPresenter.getExpiryMonth(dateEdit?.text?.toString())
            val monthInt = monthStr.toIntOrNull() ?: 0

            val yearStr = PaymentMethodPresenter.getExpiryYear(dateEdit?.text?.toString())
            val yearInt = yearStr.toIntOrNull() ?: 0

            braintreeEnabled.also { submitButton?.isEnabled =
                it && PaymentMethodPresenter.isExpiryValid(monthInt, yearInt)
            }
        } else {
            // For Stripe, the names and the card widget's last reported validity are checked here.
            // onInputChanged also writes this button using the card widget's validity.
            submitButton?.isEnabled = stripeCardValid && firstNameEdit?.text.isNotNullOrBlank()
                    && lastNameEdit?.text.isNotNullOrBlank()
        }
    }

      /**
       * Sets the brand icon as the end drawable; the zeros mean no drawable on the other three
       * sides. Runs on every number change and after a number passes validation.
       */
      private fun updateCardBrandIcon() {
         val cardDrawable = PaymentMethod.getCardIconForType(cardNumberEdit?.text)
         cardNumberEdit?.setCompoundDrawablesWithIntrinsicBounds(0, 0, cardDrawable, 0)
     }
     /**
      * The parameter means disabled. True locks every input and the switch, forces the button off
      * and shows the loading view. False unlocks them and lets updateSubmitButton recompute the
      * button instead of simply enabling it. The value is kept in inputsDisabled so a rebuilt view
      * can restore it.
      */
     private fun setFormEnabled(disabled: Boolean) {
         firstNameEdit?.isEnabled = !disabled
         lastNameEdit?.isEnabled = !disabled
         cvvEdit?.isEnabled = !disabled
         dateEdit?.isEnabled = !disabled
         cardNumberEdit?.isEnabled = !disabled
         postalEdit?.isEnabled = !disabled
         payWithTypeSwitch?.isEnabled = !disabled

         if (disabled) {
             submitButton?.isEnabled = false
         } else {
             updateSubmitButton()
         }

        if (disabled) {
            showLoadingView()
        } else {
            hideLoadingView()
        }

        this.inputsDisabled = disabled
    }

    // Returns true if an error was set; false means the field is valid.
    private fun validateField(v: EditText?): Boolean {
        // Each case picks the field's layout and an error message. An id outside the six fields
        // leaves both null, so nothing is shown and false is returned.
        var error : String? = null
        var textInputLayout: TextInputLayout? = null

        when (v?.id) {
            R.id.firstNameEdit -> {
                textInputLayout = first_name_input_layout
                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                }
            }
            R.id.lastNameEdit -> {
                textInputLayout = last_name_input_layout
                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                }
            }
            R.id.cardNumberEdit -> {
                textInputLayout = number_input_layout

                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                } else if (v?.text?.trim()?.length ?: 0 !in 12..19) {
                    error = getString(R.string.invalid_card_number)
                } else {
                    updateCardBrandIcon()
                }
            }
            R.id.dateEdit -> {
                textInputLayout = date_input_layout

                // parse month and year
                val monthStr = PaymentMethodPresenter.getExpiryMonth(v?.text?.toString())
                // An unparsable month or year becomes 0, which is what isExpiryValid then
                // receives.
                val monthInt = monthStr.toIntOrNull() ?: 0

                val yearStr = PaymentMethodPresenter.getExpiryYear(v?.text?.toString())
                val yearInt = yearStr.toIntOrNull() ?: 0

                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                } else if (!PaymentMethodPresenter.isExpiryValid(monthInt, yearInt)) {
                    error = getString(R.string.invalid_expiry_date)
                }
            }
            R.id.cvvEdit -> {
                textInputLayout = cvv_input_layout
                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                } else if ((v?.text?.length ?: 0) !in 3..4) {
                    error = getString(R.string.invalid_cvv)
                }
            }
            R.id.postalEdit -> {
                textInputLayout = postal_input_layout
                if (v?.text.isNullOrBlank()) {
                    error = getString(R.string.field_required)
                }
            }
        }

        // trigger error view
        textInputLayout?.error = error
        return error != null
    }

    // Concatenate error to field error.
    private fun setFieldError(errorMessage: String, textInputLayout: TextInputLayout?){
        // Appends to any message already on the layout, so several Braintree errors for one field
        // all show: an existing "Invalid" plus a new "Too short" becomes "Invalid. Too short".
        var message = errorMessage
        val existingError = textInputLayout?.error
        if (existingError.isNotNullOrBlank()) {
            message = "$existingError. $errorMessage".trim()
        }

        textInputLayout?.apply {
            // make sure text change is detected
            error = ""
            error = message
        }
    }

     /**
      * This recurses through the field errors. When message is not blank, field picks the date, CVV,
      * number or postal layout and the text goes there instead of into the message. "base" is
      * dropped, and any other key is appended as its own line. The result is blank when every text
      * went to a layout.
      */
     private fun buildErrorMessage(error: BraintreeError): String {
         // Take a "number" error with a message and two children, one "base" and one "foo". The
         // number text goes to its layout, base is dropped, and only the foo text is returned.
         // Errors without a message skip the field step, but their children are still visited.
         val messageBuilder = StringBuilder()

         when {
             error.message.isNotNullOrBlank() -> {
                 when (error.field) {
                     "expirationDate",
                     "expirationMonth",
                     "expirationYear" -> {
                         setFieldError(error.message.orEmpty(), date_input_layout)
                     }
                     "cvv" -> {
                         setFieldError(error.message.orEmpty(), cvv_input_layout)
                     }
                     "number" -> {
                         setFieldError(error.message.orEmpty(), number_input_layout)
                     }
                     "postalCode" -> {
                         setFieldError(error.message.orEmpty(), postal_input_layout)
                     }

                     // general message
                     "base" -> {}

                     else -> {
                         messageBuilder.append(error.message)
                         messageBuilder.appendLine()
                     }
                 }
             }
         }
         // Each nested error's text goes on its own line, and blank results are skipped, so errors
         // handled entirely by layouts leave no empty lines.
         for (fieldError in error.fieldErrors) {
             val fieldMessage = buildErrorMessage(fieldError)
             if (fieldMessage.isNotBlank()) {
                 messageBuilder.append(fieldMessage)
                 messageBuilder.appendLine()
             }
         }
         return messageBuilder.toString().trim()
     }

     private fun showBraintreeError(errorWithResponse: ErrorWithResponse) {
        // braintree credit card error -- pass form errors back to user
        val messageBuilder = StringBuilder()
        // Layouts are filled as a side effect of building the message; only the text left over
        // goes into the alert.
        for (fieldError in errorWithResponse.fieldErrors) {
             val fieldMessage = buildErrorMessage(fieldError)
             if (fieldMessage.isNotBlank()) {
                 messageBuilder.append(fieldMessage)
                 messageBuilder.appendLine()
             }
         }
         val formError = messageBuilder.toString()
         // When every field error was placed on a layout, the alert falls back to the formatted
         // response so the user still sees a summary.
         if (formError.isNotBlank()) {
             showFragmentAlert(messageBuilder.toString())
         } else {
             showFragmentAlert(BraintreeHelper.formatErrorResponse(errorWithResponse))
         }

         analytics.trackException(errorWithResponse)

     }

     /**
      * Results of activities started for processor setup go to the view model with their request
      * code and data; the result code is not passed on.
      */
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         super.onActivityResult(requestCode, resultCode, data)

         viewModel.onProcessorSetupResult(requestCode, data)
     }

     /**
      * The nonce stands for the card Braintree accepted, and the view model saves it with the
      * entered names. The form stays locked until onError or one of the observers in onViewCreated
      * unlocks it.
      */
     override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
         ignoreValues("Payment nonce created: $paymentMethodNonce")

         // With no nonce there is nothing to save, so an alert is shown and the form is
         // re-enabled.
         if (paymentMethodNonce?.nonce == null) {
             showFragmentAlert(getString(R.string.credit_card_auth_error))
             setFormEnabled(false)
         } else {
             paymentMethodNonce.nonce?.let {
                 viewModel.addBraintreeCreditCard(
                     creditCardToken = it,
                     firstName = firstNameEdit?.text?.toString(),
                     lastName = lastNameEdit?.text?.toString()
                 )
             }
         }
     }
    
     /**
      * Removal is guarded by a contains check, and any exception is swallowed, so destroying the
      * fragment does not fail on Braintree listener cleanup, even when the getter returns null.
      */
     override fun onDestroy() {
         super.onDestroy()

         // Unregister this fragment as a Braintree listener.
         try {
             braintreeFragment?.let {
                 if (it.listeners.contains(this)) {
                     it.removeListener(this)
                 }
             }
         } catch (e: Exception){}
     }

     /**
      * Errors with a response carry field errors that are spread over the layouts; anything else
      * becomes one message from BraintreeHelper. In both cases the form is unlocked afterwards so
      * the user can correct it and resend.
      */
     override fun onError(error: Exception?) {
         logError("Braintree error: ${error?.message}", error)

         if (error is ErrorWithResponse) {
             // braintree credit card error -- pass form errors back to user
             showBraintreeError(error)
         } else {
             showFragmentAlert(BraintreeHelper.handleError(error))
         }

         setFormEnabled(false)

         analytics.trackException(error)
     }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
         super.onViewCreated(view, savedInstanceState)

         // Screens of at least 720dp smallest width hide the chrome; all others show it.
         if (isSw720Dp(context)) {
             hideChrome()
         } else {
             showChrome()
         }

         fragmentRoot?.applyBottomInsets()

        // Registers for the widget's validity callbacks, which drive stripeCardValid and the
        // submit button.
        stripeForm?.setCardValidCallback(this)

         // Register with Braintree once a token is available
         viewModel.braintreeToken.observe(viewLifecycleOwner, { token ->
             if (token != null) {
                 // The token can arrive after onResume already tried to register, so the listener
                 // is added again once a token exists.
                 braintreeFragment?.apply {
                     addListener(this@CreditCardFragment)
                 }
             }
         })

         // error
         viewModel.errors.observe(viewLifecycleOwner, { error ->
             if (error != null) {
                 // enable form again
                 setFormEnabled(false)

                 showFragmentAlert(getString(R.string.credit_card_saving_error))
                 
                 analytics.trackException(error)
                 // The user sees a generic saving message rather than the error itself. Clearing
                 // the shared value keeps a rebuilt view from replaying this error.
                 viewModel.errors.value = null
             }
         })

         // Success unlocks the form and returns the saved method; Failure unlocks it and sends the
         // error to handleError for field and alert display. Both branches clear the value after
         // handling it.
         viewModel.addCreditCardResult.observe(viewLifecycleOwner, { value ->
             if (value != null) {
                 when (value) {
                     is PaymentMethodsViewModel.AddCreditCardResult.Success -> {
                         analytics.trackSocialEvent(Analytics.addCreditCardScreen)

                         setFormEnabled(false)

                         // finish
                         returnPaymentMethod(value.method)
                         
                         viewModel.addCreditCardResult.value = null
                     }
                     is PaymentMethodsViewModel.AddCreditCardResult.Failure -> {
                         setFormEnabled(false)

                         handleError(value.error)
                         viewModel.addCreditCardResult.value = null
                     }
                 }
             }
         })

         // This also receives Stripe setup failures fed in by the setupIntent observer below, and
         // it shows the error's own localized message.
         viewModel.getProcessorErrorsLiveData().observe(viewLifecycleOwner, { value ->
             if (value != null) {
                 // enable form again
                 setFormEnabled(false)

                 showFragmentAlert(value.localizedMessage)
                 analytics.trackException(value)
                 viewModel.getProcessorErrorsLiveData().value = null
             }
         })

         // A succeeded setup refreshes the cards using the hold account argument. Any other status
         // turns lastSetupError, when present, into a Throwable on the processor error LiveData,
         // and the observer above then shows it and unlocks the form. A failed status with no
         // error shows nothing.
         viewModel.setupIntent.observe(viewLifecycleOwner, { setupIntent ->
             if (setupIntent != null) {
                 ignoreValues("Stripe setup status: ${setupIntent.status}")
                 if (setupIntent.status == StripeIntent.Status.Succeeded) {
                     viewModel.refreshWithNewStripeCreditCard(holdStripeAccountArg)

                 }else{
                     // Setup error
                     setupIntent.lastSetupError?.let { error ->
                         viewModel.getProcessorErrorsLiveData().value = Throwable(error.message)
                     }

                 }

                 viewModel.setupIntent.value = null
             }
         })

         // Update views with credit card options
         when(viewModel.paymentProcessor){
             // Only the form for the active processor is made visible here; any other processor
             // leaves both as the layout defines them.
             PaymentProcessor.BRAINTREE -> {
                 braintreeForm?.visibility = View.VISIBLE
             }
             PaymentProcessor.STRIPE -> {
                 stripeForm?.visibility = View.VISIBLE
                 stripeLabel?.visibility = View.VISIBLE
             }
             else -> {}
         }

         // Attach field listeners
         setupListeners()

         // Set the initial submit button state and attach its click listener
         updateSubmitButton()
         submitButton?.setOnClickListener { v -> onSubmitClicked(v) }

         // Runs last so that a view rebuilt during a pending request comes back locked with the
         // loading view, overriding the button state set just above.
         setFormEnabled(inputsDisabled)
     }

    override fun onResume() {
        super.onResume()
        try{
            // Registers as a Braintree listener on each resume, and onDestroy removes it.
            // Exceptions are swallowed, and nothing is registered without a host
            // AppCompatActivity.
            braintreeFragment?.apply {
                addListener(this@CreditCardFragment)
            }
        } catch (e: Exception){}

        analytics.trackScreenView(activity, Analytics.addCreditCardScreen)
    }

    // START Stripe card validation callbacks
    override fun onInputChanged(isValid: Boolean, invalidFields: Set<CardValidCallback.Fields>) {
        // The flag is stored for every processor so updateSubmitButton can combine it with the
        // name checks on later text changes; the button itself is touched here only when Stripe is
        // active.
        stripeCardValid = isValid
        if (viewModel.paymentProcessor == PaymentProcessor.STRIPE) {
            // the card widget validates the card; only the names are checked here
            val canCheckOut = isValid && firstNameEdit?.text.isNotNullOrBlank() && lastNameEdit?.text.isNotNullOrBlank()

            submitButton?.isEnabled = canCheckOut
        }
    }
    // END Stripe card validation callbacks
}
