/*
 * Decides whether checkout uses Stripe or Braintree for the current user and forwards card and
 * intent work to the matching helper. paymentProcessor stays UNKNOWN until configureProcessor has
 * run, so callers should await it before branching on the gateway. The Stripe flow runs
 * addCreditCardToStripe or confirmPayment, then passes the resulting activity result to
 * handleStripeSetupResult or handleStripePaymentResult. The three LiveData fields are the
 * StripeHelper's own objects, so observers see whatever the helper posts.
 */
package com.garlenex.ui.checkout

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.braintreepayments.api.BraintreeFragment
import com.garlenex.helper.BraintreeHelper
import com.garlenex.helper.StripeHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.repository.Repository
import com.garlenex.ui.checkout.PaymentProcessor.BRAINTREE
import com.garlenex.ui.checkout.PaymentProcessor.STRIPE
import com.garlenex.ui.checkout.PaymentProcessor.UNKNOWN
import com.garlenex.util.runWithContext
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.SetupIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentProcessorPresenter(private val repository: Repository, context: Context) {
    private val stripeHelper: StripeHelper = StripeHelper(context)
    var paymentProcessor: PaymentProcessor = UNKNOWN
        private set

    val errorLiveData: MutableLiveData<Throwable> = stripeHelper.errors
    val setupIntentLiveData: MutableLiveData<SetupIntent> = stripeHelper.setupIntentResult
    val paymentIntentLiveData: MutableLiveData<PaymentIntent> = stripeHelper.paymentIntentResult


    /**
     * A null fragment makes this a no-op; otherwise tokenizing starts through BraintreeHelper with
     * the card's number, names, expiry, verification value and postal code.
     */
    fun submitBraintreeCard(fragment: BraintreeFragment?, card: CreditCard) {
        fragment?.let {
            BraintreeHelper.tokenizeCard(
                it,
                card.number, card.firstName, card.lastName, card.getMonth(),
                card.getYear(), card.verificationValue, card.postalCode)
        }
    }

    suspend fun addCreditCardToStripe(
            fragment: Fragment,
            paymentMethodCreateParams: PaymentMethodCreateParams
    ){
        // The confirmation is started with a Fragment, so the secret fetch and confirmSetup both
        // run on the main dispatcher; immediate skips a redispatch when the caller is already on
        // main.
        withContext(Dispatchers.Main.immediate) {
            val clientSecret = fetchClientSecret().orEmpty()
            val confirmSetupIntentParams = ConfirmSetupIntentParams.create(paymentMethodCreateParams, clientSecret)
            stripeHelper.confirmSetup(
                    fragment = fragment,
                    confirmSetupIntentParams = confirmSetupIntentParams
            )
        }
    }

    suspend fun fetchClientToken(): String? = repository.getBraintreeToken()
    suspend fun fetchClientSecret(): String = repository.getSetupIntentClientSecret()

    suspend fun configureProcessor(): PaymentProcessor = runWithContext {
        // Prefers the stored user and only fetches when it is null. The match is exact: "stripe"
        // gives STRIPE, while "Stripe", any other value or no user at all gives BRAINTREE.
        val user = repository.getUser() ?: repository.fetchUser()
        paymentProcessor = if(user?.defaultGateway == "stripe")
            STRIPE
        else
            BRAINTREE
        paymentProcessor
    }

    fun handleStripePaymentResult(requestCode: Int, data: Intent?) {
        stripeHelper.onPaymentResult(requestCode, data)
    }

    fun handleStripeSetupResult(requestCode: Int, data: Intent?) {
        stripeHelper.onSetupResult(requestCode, data)
    }

    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams, clientSecret: String?) {
        stripeHelper.confirmPayment(fragment, confirmPaymentIntentParams, clientSecret)
    }
}
