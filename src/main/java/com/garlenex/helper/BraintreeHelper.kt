/*
 * Wraps Braintree SDK calls for card, PayPal and Google Pay payments in a stateless object. A
 * caller first builds a BraintreeFragment with createFragment from an activity and client token,
 * then hands it to tokenizeCard, requestPayPal or requestGooglePayment. Those calls return
 * nothing, and their results reach the listeners registered on that fragment. handleError logs a
 * detailed description of a failure and returns one generic localized message, while
 * formatErrorResponse turns a validation response's field errors into readable text.
 */
package com.garlenex.helper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.GooglePayment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.exceptions.AppSwitchNotAvailableException
import com.braintreepayments.api.exceptions.AuthenticationException
import com.braintreepayments.api.exceptions.BraintreeError
import com.braintreepayments.api.exceptions.BrowserSwitchException
import com.braintreepayments.api.exceptions.ConfigurationException
import com.braintreepayments.api.exceptions.DownForMaintenanceException
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.exceptions.GoogleApiClientException
import com.braintreepayments.api.exceptions.GooglePaymentException
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.exceptions.PaymentMethodNotAvailableException
import com.braintreepayments.api.exceptions.RateLimitException
import com.braintreepayments.api.exceptions.ServerException
import com.braintreepayments.api.exceptions.UnprocessableEntityException
import com.braintreepayments.api.exceptions.UpgradeRequiredException
import com.braintreepayments.api.exceptions.VisaCheckoutNotAvailableException
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.GooglePaymentRequest
import com.braintreepayments.api.models.PayPalRequest
import com.garlenex.R
import com.garlenex.app
import com.garlenex.model.checkout.Subtotal
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.WalletConstants

object BraintreeHelper {

    /**
     * Formats nested errors recursively: each error's message is followed by a blank line, then
     * its own field errors, formatted by this same function, plus a newline, and the final trim
     * removes trailing newlines. Example: an error "Card invalid" with one field error "Number too
     * short" gives "Card invalid\n\nNumber too short", and an empty list gives an empty string.
     */
    private fun List<BraintreeError>.format(): String {
        val sb = StringBuilder()
        forEach { error ->
            if (error.message.isNotNullOrBlank()) {
                sb.append(error.message).append('\n').append('\n')
            }
            // Recursion stops at errors whose field list is empty, because their text is empty and
            // takeIf drops it.
            error.fieldErrors.format().takeIf { it.isNotNullOrBlank() }?.let { errors ->
                sb.append(errors).append('\n')
            }
        }
        return sb.toString().trim()
    }

    /**
     * createFragment can throw InvalidArgumentException when the token is unusable. With a null
     * activity nothing is created and the callback is never invoked, so callers must not wait on
     * it.
     */
    @Throws(InvalidArgumentException::class)
    fun checkGooglePayAvailable(
        activity: FragmentActivity?,
        token: String?,
        callback: (success: Boolean) -> Unit
    ) {
        activity?.let {
            createFragment(activity, token).let { fragment ->
                GooglePayment.isReadyToPay(fragment) { callback(it) }
            }
        }
    }

    fun handleError(e: Exception?): String {
        // A null exception or message becomes the text "null" here, and only then does the block
        // below add a description. For example, a ServerException without a message logs
        // "null\nError 500: Internal Braintree server error".
        var errorMsg = e?.message + "\n"
        if (e?.message.isNullOrBlank()) {
            // The first matching branch wins, and a null exception falls through to else.
            errorMsg += when (e) {
                is AuthenticationException -> "Error 401/403: Braintree authentication failed"
                is UnprocessableEntityException -> "Error 400/422: Request to Braintree was invalid"
                is UpgradeRequiredException -> "Error 426: Braintree SDK requires an update"
                is RateLimitException -> "Error 429: Braintree rate limit reached"
                is ServerException -> "Error 500: Internal Braintree server error"
                is DownForMaintenanceException -> "Error 503: Braintree server down"
                is AppSwitchNotAvailableException -> "Braintree tried switching to a different app and it failed"
                is BrowserSwitchException -> "Braintree tried switching to a web browser and it failed"
                is ConfigurationException -> "Braintree configuration is invalid"
                is GoogleApiClientException -> "Braintree could not connect to a GoogleApiClient"
                is GooglePaymentException -> "Braintree Google Pay error"
                is PaymentMethodNotAvailableException -> "Braintree payment method unavailable"
                is VisaCheckoutNotAvailableException -> "Visa Checkout via Braintree unavailable"
                else -> "Unexpected Braintree error"
            }
        }
        logError(this, "Braintree error: ${errorMsg}", e)
        // Every exception gives the caller the same string, so the detail is only in the log.
        return app.getString(R.string.error_braintree_general)
    }

    fun createFragment(activity: FragmentActivity, token: String?): BraintreeFragment {
        // The cast needs the activity to be an AppCompatActivity, and any other FragmentActivity
        // throws ClassCastException here.
        return BraintreeFragment.newInstance(activity as AppCompatActivity, token)
    }

    fun tokenizeCard(braintreeFragment: BraintreeFragment,
                     number: String?,
                     firstName: String?,
                     lastName: String?,
                     expirationMonth: String?,
                     expirationYear: String?,
                     cvv: String?,
                     postalCode: String?) {
        // The cardholder name joins both parts with a space, so a null part becomes the text
        // "null": first name "Jo" with no last name gives "Jo null".
        Card.tokenize(braintreeFragment, CardBuilder()
                .cardNumber(number)
                .cardholderName("$firstName $lastName")
                .cvv(cvv)
                .postalCode(postalCode)
                .expirationMonth(expirationMonth)
                .expirationYear(expirationYear)
        )
    }

    /**
     * Only the field errors are formatted, and the response's top-level message is left out.
     */
    fun formatErrorResponse(error: ErrorWithResponse): String = error.fieldErrors.format()

    fun requestPayPal(braintreeFragment: BraintreeFragment, subtotal: Subtotal?, vault: Boolean) {
        // The amount is the subtotal's total as text, so a null subtotal sends "null". The vault
        // flag only sets offerCredit.
        PayPal.requestOneTimePayment(
            braintreeFragment, PayPalRequest(subtotal?.getTotal().toString())
                .currencyCode("USD")
                .intent("authorize")
                .offerCredit(vault)
        )
    }

    // Older checkout (CheckoutActivity.requestPaymentNonce)
    /**
     * Asks Google Pay through Braintree to pay the subtotal's total, in USD as requestPayPal does;
     * a shipping address is asked for when the fulfillment needs one. The nonce comes back to the
     * fragment's PaymentMethodNonceCreatedListener.
     */
    fun requestGooglePayment(braintreeFragment: BraintreeFragment, subtotal: Subtotal?, shippingAddressRequired: Boolean) {
        GooglePayment.requestPayment(braintreeFragment, GooglePaymentRequest()
                .transactionInfo(TransactionInfo.newBuilder()
                        .setTotalPrice(subtotal?.getTotal().toString())
                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                        .setCurrencyCode("USD")
                        .build())
                .shippingAddressRequired(shippingAddressRequired))
    }
}
