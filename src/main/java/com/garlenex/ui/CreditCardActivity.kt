/*
 * Shows a form for adding a new credit card or editing one passed in the launching intent, and
 * returns the resulting card to the caller as a RESULT_OK extra. A new card saved for next time is
 * tokenized through a Braintree fragment. That fragment is built from a client token taken from
 * saved state, the intent, or the repository. The resulting nonce is then sent to the repository.
 * Otherwise cards go only to the local CreditCardUtil store, and server card edits go through
 * repository.updateCard. While a request runs, setFormEnabled(true) locks the form, and that flag
 * survives state save and restore.
 */
package com.garlenex.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.BraintreeError
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PaymentMethodNonce
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.BraintreeHelper
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.repository
import com.garlenex.ui.checkout.CreditCardUtil
import com.garlenex.util.AlertUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.async
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showAlert
import com.garlenex.util.showErrorAlert
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import java.util.Locale

/**
 * Acts as its own Braintree listener, so tokenization results and errors are expected back through
 * onPaymentMethodNonceCreated and onError.
 */
class CreditCardActivity : GoldstarBaseActivity(R.layout.activity_add_credit_card), BraintreeErrorListener, PaymentMethodNonceCreatedListener {

    /**
     * Views are looked up on each access rather than cached; the public ones are also written by
     * SampleCardListener.
     */
    val cardNumber: TextInputEditText? get() = findViewById(R.id.cardNumber)
    val expiration: TextInputEditText? get() = findViewById(R.id.expiration)
    val cvv: TextInputEditText? get() = findViewById(R.id.cvv)
    val firstName: TextInputEditText? get() = findViewById(R.id.firstName)
    val lastName: TextInputEditText? get() = findViewById(R.id.lastName)
    val zipcode: TextInputEditText? get() = findViewById(R.id.zipcode)
    val nextTimeSwitch: SwitchCompat? get() = findViewById(R.id.nextTimeSwitch)
    private val cardNumberLayout: TextInputLayout? get() = findViewById(R.id.cardNumberLayout)
    private val expirationLayout: TextInputLayout? get() = findViewById(R.id.expirationLayout)
    private val cvvLayout: TextInputLayout? get() = findViewById(R.id.cvvLayout)
    private val firstNameLayout: TextInputLayout? get() = findViewById(R.id.firstNameLayout)
    private val lastNameLayout: TextInputLayout? get() = findViewById(R.id.lastNameLayout)
    private val zipcodeLayout: TextInputLayout? get() = findViewById(R.id.zipcodeLayout)
    private val saveForNextTimeLayout: View? get() = findViewById(R.id.saveForNextTimeLayout)
    private val defaultCardSwitch: SwitchCompat? get() = findViewById(R.id.defaultCardSwitch)
    private val addCreditCardButton: Button? get() = findViewById(R.id.addCreditCardButton)
    private val progressBar: ProgressBar? get() = findViewById(R.id.progressBar)

    /**
     * Length of the expiration text just before the latest edit, used by the watcher to tell
     * typing from deleting the slash; saved and restored with the state.
     */
    private var expirationLength: Int = 0
    /**
     * Card being edited, taken from the intent in edit mode; submitForm reads its id, masked
     * number and card type.
     */
    private var creditCard: CreditCard? = null
    /**
     * Braintree client token; null means none was restored, so onCreate looks in the intent and
     * then asks the repository.
     */
    private var clientToken: String? = null

    private val expirationLengthKey = "expirationTextLength"
    private val creditCardExtraKey = creditCardKey
    private val braintreeTokenExtraKey = braintreeTokenKey

    /**
     * Extra keys shared by the activity and its Builder.
     */
    companion object {
        val fromCheckoutKey = "fromCheckout"
        val creditCardKey = "creditCard"
        val braintreeTokenKey = "braintreeToken"
        val redVelvetKey = "fromCheckoutWithRedVelvetSelected"
    }

    /**
     * Reads back the entries saveState writes. When an entry is missing or has another type, the
     * safe casts keep the busy flag and expiration length at their current values and set the card
     * and token to null.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)

        try {
            progressVisible = map[progressVisibleKey] as? Boolean ?: progressVisible
            expirationLength = map[expirationLengthKey] as? Int ?: expirationLength
            creditCard = (map[creditCardExtraKey] as? CreditCard)
            clientToken = map[braintreeTokenExtraKey] as? String
        } catch (error: Exception) {
            LogUtil.e(TAG, "Error restoring instance state", error)
        }
    }

    /**
     * Adds the busy flag, expiration length, card and token to the base state under the keys
     * restoreState reads.
     */
    override fun saveState(): MutableMap<String, Any?> {
        val bundle = super.saveState()

        bundle[progressVisibleKey] = progressVisible
        bundle[expirationLengthKey] = expirationLength
        bundle[creditCardExtraKey] = creditCard
        bundle[braintreeTokenExtraKey] = clientToken

        return bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isSw600Dp(this)) {
            setupTabletOverlay()
        } else {
            setupToolbar(true, getString(R.string.credit_card_title))
        }

        // The Braintree fragment is created only once a token is known: from restored state, from
        // the intent extra, or after the asynchronous repository call. If that call fails, the
        // user gets an alert and no fragment is made here.
        if (clientToken == null) {
            clientToken = intent.getStringExtra(braintreeTokenKey)
            if (clientToken == null) {
                async(this) {
                    clientToken = repository.getBraintreeToken()
                   createBraintreeFragment()
                }.onError {
                    LogUtil.e(TAG, "Error getting braintree token", it)
                    showAlert("Unexpected error, please try again later", null, true)
                    analytics.trackException(it)
                }
            } else {
                createBraintreeFragment()
            }
        } else {
            createBraintreeFragment()
        }

        setupListeners()

        // The button starts disabled; setFormEnabled at the end of onCreate enables it again
        // unless a submission was in progress when state was saved.
        addCreditCardButton?.isEnabled = false
        addCreditCardButton?.setOnClickListener {
            submitForm(it)
        }

        // Edit mode is chosen by the presence of the card extra, and the intent's card replaces
        // any restored one.
        if (!isNewCard()) {
            creditCard = intent.getParcelableExtra(creditCardKey)
            fillForm(creditCard)
            analytics.trackScreenView(this, Analytics.editCreditCardScreen)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setTitle(R.string.edit_credit_card)
                addCreditCardButton?.setText(R.string.save_changes)
            }
        } else {
            analytics.trackScreenView(this, Analytics.addCreditCardScreen)
        }

        // restoreProgressVisibility is false on a fresh start, so this unlocks the form; after
        // recreation mid-request it keeps the form locked with the progress bar shown.
        setFormEnabled(restoreProgressVisibility())
    }

    /**
     * Only the presence of the key counts, so an intent whose Builder called setCard(null) still
     * opens the activity in edit mode.
     */
    private fun isNewCard() = !intent.hasExtra(creditCardKey)

    /**
     * Null leaves the form blank. An existing card hides the save-for-next-time row, and a card
     * that is not local shows a masked number in a disabled field. The expiration is written as
     * two-digit month and year, e.g. month 3 and year 2027 become 03/27.
     */
    private fun fillForm(creditCard: CreditCard?) {
        if (creditCard != null) {
            saveForNextTimeLayout?.visibility = View.GONE

            cardNumber?.setText(creditCard.number)
            if (!creditCard.isLocalCard) {
                cardNumber?.isEnabled = false
                cardNumber?.setText(CreditCardUtil.maskCardNumber(creditCard.maskedNumber))
            }
            firstName?.setText(creditCard.firstName)
            lastName?.setText(creditCard.lastName)
            expiration?.setText("%02d/%02d".format(Locale.US, creditCard.monthNumber, creditCard.yearNumber % 100))
            // The CVV is not filled in, so the hint asks for it again; submitForm sends a CVV for
            // an edit only when one was entered.
            cvvLayout?.hint = getString(R.string.reenter_cvv)
            zipcode?.setText(creditCard.postalCode)

            defaultCardSwitch?.isChecked = creditCard.isDefaultCard
        }
    }

    private fun setupListeners() {
        // The editor action on the last field submits the form and reports the action as handled.
        zipcode?.setOnEditorActionListener({ v, _, _ ->
            submitForm(v)
            true
        })

        expiration?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Remembers the length before the change so onTextChanged can tell whether the
                // field grew to two characters or shrank from three.
                expirationLength = expiration?.text?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Add trailing slash after first two digits entered unless user deletes the field
                if (s?.length != 0 && expiration?.text?.length == 2 && expirationLength != 3) {
                    expiration?.setText("${expiration?.text?.toString()}/")
                    expiration?.setSelection(3)
                }
            }

        })

        // Both switches start on, so a new card is saved for next time and made the default unless
        // the user changes them.
        nextTimeSwitch?.isChecked = true
        defaultCardSwitch?.isChecked = true

        // With the switch row hidden, nextTimeSwitch stays on and the card always goes through
        // Braintree tokenization.
        if (intent.getBooleanExtra(redVelvetKey, false)) {
            // Always save card for red velvet
            saveForNextTimeLayout?.visibility = View.GONE
        }
    }

    /**
     * True for every new card, and for an edited card only when the stored card is flagged local;
     * only such cards send their number and derive mask and brand from it.
     */
    private fun isLocalCard() = isNewCard() || creditCard?.isLocalCard == true

    private fun submitForm(v: View?) {
        if (v != null) {
            v.hideKeyboardThen()
        }

        // Only the name fields are checked here; other fields are left to the server or Braintree,
        // whose errors showCardError and buildFieldErrorMessage place on the layouts.
        clearErrors()

        var hasError = false
        if (firstName?.text.isNullOrBlank()) {
            firstNameLayout?.error = "First name cannot be blank"
            hasError = true
        }
        if (lastName?.text.isNullOrBlank()) {
            lastNameLayout?.error = "Last name cannot be blank"
            hasError = true
        }

        if (!hasError) {
            // Inside these arguments creditCard still means the field, since a local val is not in
            // scope in its own initializer. A new card gets id 0. A server card keeps its stored
            // masked number and type, because no number is sent for it.
            val creditCard = CreditCard(
                    id = creditCard?.id ?: 0,
                    number = if (isLocalCard()) {
                        cardNumber?.text?.toString()
                    } else {
                        null
                    },
                    month = CreditCardUtil.extractExpirationMonth(expiration?.text?.toString()).toInt(),
                    year = CreditCardUtil.extractExpirationYear(expiration?.text?.toString()).toInt(),
                    firstName = firstName?.text?.toString(),
                    lastName = lastName?.text?.toString(),
                    maskedNumber = if (isLocalCard()) {
                        CreditCardUtil.maskCardNumber(cardNumber?.text?.toString())
                    } else {
                        creditCard?.maskedNumber
                    },
                    cardType = if (isLocalCard()) {
                        CreditCardUtil.getCardBrand(cardNumber?.text?.toString())
                    } else {
                        creditCard?.cardType
                    },
                    postalCode = zipcode?.text?.toString(),
                    verificationValue = if (isNewCard() || cvv?.text.isNotNullOrBlank()) {
                        cvv?.text?.toString()
                    } else {
                        null
                    },
                    isDefaultCard = defaultCardSwitch?.isChecked ?: false
            )

            // True here means busy: inputs and button are disabled and the progress bar shown
            // until a success or error path calls setFormEnabled(false).
            setFormEnabled(true)

            if (isNewCard()) {
                saveCard(creditCard, nextTimeSwitch?.isChecked ?: false, defaultCardSwitch?.isChecked ?: false)
            } else {
                // An id of 0 marks a card that was never stored on the server, so its edit stays
                // local.
                updateCreditCard(creditCard, creditCard.id != 0)
            }
        }
    }

    /**
     * With saveNextTime the card is only tokenized here, and onPaymentMethodNonceCreated or
     * onError later finishes or unlocks the form. Without it the card goes to the local store and
     * is returned at once.
     */
    private fun saveCard(creditCard: CreditCard, saveNextTime: Boolean, defaultCard: Boolean) {
        if (saveNextTime) {
            BraintreeHelper.tokenizeCard(createBraintreeFragment(),
                    creditCard.number,
                    creditCard.firstName,
                    creditCard.lastName,
                    creditCard.getMonth(),
                    creditCard.getYear(),
                    creditCard.verificationValue,
                    creditCard.postalCode)
        } else {
            analytics.trackSocialEvent(Analytics.addCreditCardLocallyScreen)
            // Save card for next purchase only, not to server
            CreditCardUtil.getInstance().addCard(creditCard, defaultCard)
            finishWithCard(creditCard)
        }
    }

    /**
     * Server edits update the repository first and touch the local store only on success, so a
     * failed request leaves the local copy unchanged; local cards are upserted directly.
     */
    private fun updateCreditCard(creditCard: CreditCard, isServerCard: Boolean) {
        if (isServerCard) {
            async(this) {
                        repository.updateCard(creditCard)
                        analytics.trackSocialEvent(Analytics.editCreditCardScreen)
                        CreditCardUtil.getInstance().upsertCard(creditCard)
                        setFormEnabled(false)
                        finishWithCard(creditCard)
                    }
                    .onError {
                        setFormEnabled(false)
                        showCardError(it)
                    }
        } else {
            CreditCardUtil.getInstance().upsertCard(creditCard)
            finishWithCard(creditCard)
        }
    }

    /**
     * The caller reads the card back from the result under creditCardKey.
     */
    private fun finishWithCard(creditCard: CreditCard?) {
        // Finish with callback
        val intent = Intent()
        intent.putExtra(creditCardKey, creditCard)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A structured response from AlertUtil gives per-field lists whose first entries are shown,
     * with the month message taking precedence over the year. Otherwise the error message is
     * parsed as a CreditCard JSON body; its first CVV error goes on that field and its errors are
     * sent to analytics. If parsing fails, the original error is shown in the alert.
     */
    private fun showCardError(error: Throwable?) {
        val errorResponse = AlertUtil.toErrorResponse(error)
        if (errorResponse != null) {
            cardNumberLayout?.error = errorResponse.number.firstOrNull()
            cvvLayout?.error = errorResponse.verificationValue.firstOrNull()
            expirationLayout?.error = errorResponse.month.firstOrNull()
            if (expirationLayout?.error == null) {
                expirationLayout?.error = errorResponse.year.firstOrNull()
            }
            zipcodeLayout?.error = errorResponse.postalCode.firstOrNull()

            analytics.trackException(error)
            showErrorAlert(error, getString(R.string.payment_alert_title))
        } else {
            try {
                val card = JsonHelper.fromString(AlertUtil.extractErrorMessage(error), CreditCard::class.java)
                card?.errors?.let {
                    cvvLayout?.error = it.cvv.first()
                }
                try {
                    val json = JsonHelper.toJson(card?.errors)
                    analytics.trackContext(JSONObject(json))
                } catch (ex: Exception) {
                    LogUtil.e(TAG, "Error parsing json", ex)
                }

                showErrorAlert(null, getString(R.string.payment_alert_title))
            } catch (ex: Exception) {
                LogUtil.e(TAG, "Error reading card error response", ex)
                showErrorAlert(error, getString(R.string.payment_alert_title))
            }
        }
    }

    /**
     * Collects the alert text from every top-level field error and shows one alert only if any
     * text remains after the fields took their own messages.
     */
    private fun showErrorResponse(errorWithResponse: ErrorWithResponse) {
        val errorMessages = StringBuilder()
        errorWithResponse.fieldErrors.forEach {
            val fieldErrorMessage = buildFieldErrorMessage(it)
            if (fieldErrorMessage.isNotBlank()) {
                errorMessages.appendln(fieldErrorMessage)
            }
        }

        if (errorMessages.toString().isNotBlank()) {
            showAlert(errorMessages.toString())
        }

        analytics.trackException(errorWithResponse)
    }

    /**
     * Recursive: messages for known fields are appended to their layout's error, unknown fields
     * return text for the alert, and base messages are dropped. Nested field errors are walked the
     * same way and their alert text appended. Example: a layout showing Invalid that receives
     * Expired shows both on two lines; with no previous error the leading newline is trimmed away.
     */
    private fun buildFieldErrorMessage(error: BraintreeError): String {
        val errorMessages = StringBuilder()

        if (error.message.isNotNullOrBlank()) {
            var fieldErrorLayout: TextInputLayout? = null
            var showInAlert = false

            when (error.field) {
                "number" -> fieldErrorLayout = cardNumberLayout
                "expirationDate", "expirationYear", "expirationMonth" -> fieldErrorLayout = expirationLayout
                "cvv" -> fieldErrorLayout = cvvLayout
                "postalCode" -> fieldErrorLayout = zipcodeLayout
                "base" -> showInAlert = false // Ignored
                else -> showInAlert = true
            }

            if (fieldErrorLayout != null) {
                fieldErrorLayout.error = "${fieldErrorLayout.error ?: ""}\n${error.message}".trim()
            } else if (showInAlert) {
                errorMessages.appendln(error.message)
            }
        }
        error.fieldErrors.forEach {
            val fieldErrorMessage = buildFieldErrorMessage(it)
            if (fieldErrorMessage.isNotBlank()) {
                errorMessages.appendln(fieldErrorMessage)
            }
        }

        return errorMessages.toString().trim()
    }

    /**
     * Called before each validation so errors from an earlier attempt do not linger.
     */
    private fun clearErrors() {
        cardNumberLayout?.error = null
        cvvLayout?.error = null
        expirationLayout?.error = null
        zipcodeLayout?.error = null
        firstNameLayout?.error = null
        lastNameLayout?.error = null
    }

    /**
     * The parameter means busy: true disables every input and the button and shows the progress
     * bar, and false does the reverse. The card number is only toggled for new cards, so an edited
     * card keeps the state fillForm gave it. The flag is stored so saveState can persist it.
     */
    private fun setFormEnabled(enabled: Boolean) {
        if (isNewCard()) {
            cardNumber?.isEnabled = !enabled
        }
        expiration?.isEnabled = !enabled
        cvv?.isEnabled = !enabled
        firstName?.isEnabled = !enabled
        lastName?.isEnabled = !enabled
        zipcode?.isEnabled = !enabled
        nextTimeSwitch?.isEnabled = !enabled
        defaultCardSwitch?.isEnabled = !enabled

        addCreditCardButton?.isEnabled = !enabled
        progressBar?.visibility = if (enabled) View.VISIBLE else View.GONE

        saveProgressVisibility(enabled)
    }

    private val progressVisibleKey = "progressVisible"
    /**
     * Mirrors the last value passed to setFormEnabled; onCreate reads it to decide whether the
     * form starts locked.
     */
    private var progressVisible = false

    /** Kept with the saved state, so a form locked by a submission stays locked after recreation. */
    private fun saveProgressVisibility(visible: Boolean) {
        progressVisible = visible
    }

    private fun restoreProgressVisibility() = progressVisible

    /**
     * Called on each tokenization as well as in onCreate, passing the current clientToken.
     */
    private fun createBraintreeFragment(): BraintreeFragment {
        return BraintreeHelper.createFragment(this, clientToken)
    }

    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
        LogUtil.d(TAG, "Payment nonce created: $paymentMethodNonce")
        // A missing nonce ends the attempt with an alert and unlocks the form.
        if (paymentMethodNonce?.nonce == null) {
            showAlert("Error saving credit card info, try again later.")
            setFormEnabled(false)
        } else {
            paymentMethodNonce.nonce?.let {
                // Save the credit card on the server with the nonce
                val nonce = it
                // The card returned by the repository, not the form's card, is added to the local
                // store and returned to the caller. Names and the default flag are read from the
                // form again at this point.
                async(this) {
                            val it = repository.addBraintreeCreditCard(nonce,
                                    firstName?.text?.toString() ?: "",
                                    lastName?.text?.toString() ?: "",
                                    defaultCardSwitch?.isChecked ?: false)
                            analytics.trackSocialEvent(Analytics.addCreditCardScreen)
                            CreditCardUtil.getInstance().addCard(it, defaultCardSwitch?.isChecked ?: false)
                            setFormEnabled(false)
                            finishWithCard(it)
                        }
                        .onError {
                            setFormEnabled(false)
                            showCardError(it)
                        }
            }
        }
    }

    /**
     * Only ErrorWithResponse carries field errors to map onto the layouts; every error unlocks the
     * form and is tracked.
     */
    override fun onError(error: Exception?) {
        LogUtil.e(TAG, "Braintree error: ${error?.message}", error)
        if (error is ErrorWithResponse) {
            showErrorResponse(error)
        }
        setFormEnabled(false)
        analytics.trackException(error)
    }

    /**
     * Builds the launching intent; without setCard the activity opens in add mode, and without a
     * token extra it fetches one from the repository.
     */
    class Builder(c: Context) {
        private val intent = Intent(c, CreditCardActivity::class.java)

        fun setCard(card: CreditCard?): Builder {
            intent.putExtra(CreditCardActivity.creditCardKey, card)
            return this
        }

        /**
         * fromCheckoutKey is always set to true; the argument controls whether the
         * save-for-next-time row is hidden.
         */
        fun setFromCheckout(redVelet: Boolean): Builder {
            intent.putExtra(CreditCardActivity.fromCheckoutKey, true)
            intent.putExtra(CreditCardActivity.redVelvetKey, redVelet)
            return this
        }

        fun setClientTokenExtra(token: String?): Builder {
            intent.putExtra(CreditCardActivity.braintreeTokenKey, token)
            return this
        }

        fun build() = intent
    }
}
