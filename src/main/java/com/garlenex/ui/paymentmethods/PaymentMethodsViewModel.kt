/*
 * Keeps the user's list of payment methods and publishes it to the UI through LiveData. Cards come
 * from the server through PaymentMethodPresenter, and cards added on the device are kept in
 * localPaymentMethods. Every fetch appends those local cards after the server cards, and every
 * local add or delete also edits the published Success list in place. The active processor (Stripe
 * or Braintree) comes from PaymentProcessorPresenter and decides both which fetch runs and which
 * card type each card gets. Coroutine work runs in viewModelScope, and reset() cancels it and
 * clears both the published list and the local store.
 */
package com.garlenex.ui.paymentmethods

import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.garlenex.helper.GooglePayHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.presenter.AccountPresenter
import com.garlenex.presenter.PaymentMethodPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.checkout.PaymentProcessor
import com.garlenex.ui.checkout.PaymentProcessorPresenter
import com.garlenex.util.logError
import com.stripe.android.model.CardParams
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.SetupIntent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PaymentMethodsViewModel(
    repository: Repository,
    app: Application
) : GoldstarAppViewModel(app) {

    val paymentMethodPresenter = PaymentMethodPresenter(repository)
    private val accountPresenter = AccountPresenter(repository)
    val paymentProcessorPresenter = PaymentProcessorPresenter(repository, app)
    private val googlePayHelper = GooglePayHelper(app)

    /**
     * Null means nothing has been loaded yet, or reset() has run. Local adds and deletes also
     * write a new Success here, so the value can change without a fetch.
     */
    val paymentMethodsResult = MutableLiveData<PaymentMethodsResult?>()
    val addCreditCardResult = MutableLiveData<AddCreditCardResult>()
    val deletePaymentMethodResult = MutableLiveData<DeletePaymentMethodResult>()
    /**
     * The block runs only once the LiveData is observed, which is after construction, so it can
     * use errors even though errors is declared further down. It emits a token only when the
     * processor is Braintree; with any other processor it emits nothing at all.
     */
    val braintreeToken = liveData {
        try {
            if (paymentProcessorPresenter.configureProcessor() == PaymentProcessor.BRAINTREE) {
                val token = paymentProcessorPresenter.fetchClientToken()
                emit(token)
            }
        } catch (ex: Throwable) {
            // A CancellationException is rethrown so that cancelling the builder's coroutine is
            // not logged and posted as a real error.
            if (ex is CancellationException) throw ex
            logError("Error getting braintree token", ex)
            errors.postValue(ex)
        }

    }

    /**
     * Any failure while checking readiness is logged and reported as false, so observers always
     * get a Boolean.
     */
    val canUseGooglePayStripe = liveData {
        try {
            emit(googlePayHelper.isGooglePayReady(app))
        } catch (ex: Throwable) {
            logError("Error checking Google Pay status for Stripe", ex)
            emit(false)
        }
    }

    /**
     * Holds cards added on the device that the server does not return. fetchPaymentMethods appends
     * them to every fetch, so they survive a reload until they are removed or reset() runs.
     */
    private val localPaymentMethods = mutableListOf<PaymentMethod>()
    val errors = MutableLiveData<Throwable>()
    /**
     * These three point to the presenter's own LiveData objects, so values the presenter posts
     * reach observers of this ViewModel directly.
     */
    private val processorErrors = paymentProcessorPresenter.errorLiveData
    val setupIntent = paymentProcessorPresenter.setupIntentLiveData
    val paymentIntent = paymentProcessorPresenter.paymentIntentLiveData


    /**
     * Only emptiness is checked here, so a local card that appears in both lists does no harm to
     * the result.
     */
    fun hasPaymentMethods(): Boolean {
        val methods = paymentMethods + localPaymentMethods
        return methods.isNotEmpty()
    }

    fun onProcessorResult(requestCode: Int, data: Intent?) {
        paymentProcessorPresenter.handleStripePaymentResult(requestCode, data)
    }

    fun onProcessorSetupResult(requestCode: Int, data: Intent?) {
        paymentProcessorPresenter.handleStripeSetupResult(requestCode, data)
    }

    /**
     * Only local credit cards with a non-null localId count. For example, with local ids 1 and 3
     * this returns 4, and with no local cards it returns 1.
     */
    fun getNextAvailableLocalId(): Int {
        return (localPaymentMethods.filter { it.isLocalCreditCard() }
            .mapNotNull {
                it.creditCard?.localId
            }.maxOrNull() ?: 0) + 1

    }

    /**
     * Returns an empty list when the result is null or a Failure.
     */
    val paymentMethods: List<PaymentMethod>
        get() {
            return (paymentMethodsResult.value as? PaymentMethodsResult.Success)?.paymentMethods ?: emptyList()
        }


    fun getAccountBalance(): Double {
        return accountPresenter.getTotalCredit()
    }

    /**
     * Errors here go to errors, not to addCreditCardResult. The value is set directly, which works
     * because viewModelScope runs on the main thread.
     */
    fun addCreditCardToStripe(
        fragment: Fragment,
        params: PaymentMethodCreateParams
    ) {
        viewModelScope.launch {
            try {
                paymentProcessorPresenter.addCreditCardToStripe(fragment, params)
            } catch (ex: Throwable) {
                logError("Error adding credit card to stripe", ex)
                errors.value = ex
            }
        }
    }

    /**
     * A new list is built each time instead of changing the current one, so observers receive a
     * new value. If there is no Success yet (null or Failure), the result becomes a list holding
     * only this card.
     */
    private fun appendToResult(card: PaymentMethod) {
        val newList = (paymentMethodsResult.value as? PaymentMethodsResult.Success)?.paymentMethods?.toMutableList() ?: mutableListOf<PaymentMethod>()
        newList.add(card)
        paymentMethodsResult.value = PaymentMethodsResult.Success(newList)
    }

    /**
     * Removal goes by PaymentMethod equality. If no Success is present, an empty Success is
     * published.
     */
    private fun removeFromResult(method: PaymentMethod) {
        val newList = (paymentMethodsResult.value as? PaymentMethodsResult.Success)?.paymentMethods?.toMutableList() ?: mutableListOf()
        newList.remove(method)
        paymentMethodsResult.value = PaymentMethodsResult.Success(newList)
    }

    fun getProcessorErrorsLiveData(): MutableLiveData<Throwable> {
        return processorErrors
    }

    val paymentProcessor: PaymentProcessor
        get() = paymentProcessorPresenter.paymentProcessor

    /**
     * Card data is read from the typeDataParams map under "number", "exp_month" and "exp_year". A
     * missing key or a value of the wrong type becomes "" or 0. The original cardParams is kept on
     * the method for later use.
     */
    fun addStripeCardLocal(cardParams: CardParams?, firstName: String?, lastName: String?): PaymentMethod {
        val data = cardParams?.typeDataParams ?: mapOf()
        val creditCard = CreditCard(
            localId = getNextAvailableLocalId(),
            number = data["number"] as? String ?: "",
            month = data["exp_month"] as? Int ?: 0,
            year = data["exp_year"] as? Int ?: 0,
            firstName = firstName,
            lastName = lastName,
            maskedNumber = PaymentMethodPresenter.maskCardNumber(data["number"] as? String ?: ""),
            cardType = PaymentMethodPresenter.getCardType(data["number"] as? String ?: "")?.toString()
        )

        val method = PaymentMethod(
            type = PaymentMethod.Type.CREDIT_CARD_STRIPE,
            creditCard = creditCard,
            stripeCardParams = cardParams
        )

        localPaymentMethods.add(method)
        appendToResult(method)
        return method
    }

    /**
     * The type is chosen from the processor at the moment of the call; a card added before the
     * processor is configured gets whatever paymentProcessor reports then.
     */
    fun addLocalCreditCard(card: CreditCard): PaymentMethod {
        val method = if (paymentProcessor == PaymentProcessor.STRIPE) {
            PaymentMethod(PaymentMethod.Type.CREDIT_CARD_STRIPE, card)
        } else {
            PaymentMethod(PaymentMethod.Type.CREDIT_CARD_BRAINTREE, card)
        }
        localPaymentMethods.add(method)
        appendToResult(method)
        return method
    }

    /**
     * The Stripe-account query runs only when an account id is given and the processor is STRIPE.
     * In every other case the general card list is fetched. Server cards come first and local
     * cards last.
     */
    private suspend fun fetchPaymentMethods(stripeAccountId: String?): List<PaymentMethod> {
        val list =
            if (stripeAccountId != null && paymentProcessor == PaymentProcessor.STRIPE) {
                paymentMethodPresenter.getCreditCardsForStripeAccount(stripeAccountId)

            } else {
                paymentMethodPresenter.getCreditCards()
            }
        return list.toPaymentMethods() + localPaymentMethods
    }

    /**
     * Matching ignores case and follows the order shown. For example, a name containing both
     * "apple" and "google" becomes APPLE_PAY_SAVED. A null name falls through to the
     * processor-based credit card type.
     */
    private fun List<CreditCard>.toPaymentMethods(): List<PaymentMethod> {
        return map { creditCard ->
            val paymentInstrumentName = creditCard.paymentInstrumentName

            when {
                paymentInstrumentName?.contains("apple", true) == true -> PaymentMethod(
                    type = PaymentMethod.Type.APPLE_PAY_SAVED,
                    creditCard = creditCard
                )

                paymentInstrumentName?.contains("paypal", true) == true -> PaymentMethod(
                    type = PaymentMethod.Type.PAYPAL_SAVED,
                    creditCard = creditCard
                )

                paymentInstrumentName?.contains("android", true) == true || paymentInstrumentName?.contains(
                    "google",
                    true
                ) == true -> PaymentMethod(
                    type = PaymentMethod.Type.ANDROID_PAY_SAVED,
                    creditCard = creditCard
                )

                else -> {
                    if (paymentProcessor == PaymentProcessor.STRIPE) {
                        PaymentMethod(
                            creditCard = creditCard,
                            type = PaymentMethod.Type.CREDIT_CARD_STRIPE
                        )
                    } else {
                        PaymentMethod(
                            creditCard = creditCard,
                            type = PaymentMethod.Type.CREDIT_CARD_BRAINTREE
                        )
                    }
                }
            }
        }
    }

    /**
     * After the two-second wait, the full list is published and its first element is reported as
     * the added card. That element is the first server card if there is one, otherwise the first
     * local card. An empty list publishes the list but sets no addCreditCardResult.
     */
    fun refreshWithNewStripeCreditCard(stripeAccountId: String?) {
        viewModelScope.launch {
            try {
                delay(2000) // Wait briefly before reloading the saved cards
                val result = fetchPaymentMethods(stripeAccountId)
                paymentMethodsResult.value = PaymentMethodsResult.Success(result)
                val addedCard = result.firstOrNull() ?: return@launch
                addCreditCardResult.value = AddCreditCardResult.Success(addedCard)
            } catch (ex: Throwable) {
                logError("Error adding credit card", ex)
                addCreditCardResult.value = AddCreditCardResult.Failure(ex)
            }
        }
    }

    /**
     * This builds the confirm params and hands them to the presenter straight away, with no
     * coroutine and no error handling here.
     */
    fun confirmPaymentIntent(
        fragment: Fragment,
        params: PaymentMethodCreateParams,
        clientSecret: String,
        requestCode: String?
    ) {
        val confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
            params,
            clientSecret
        )

        paymentProcessorPresenter.confirmPayment(fragment, confirmPaymentIntentParams, requestCode)
    }

    /**
     * Failures are only logged and are not posted to errors.
     */
    fun configureProcessor() {
        viewModelScope.launch {
            try {
                paymentProcessorPresenter.configureProcessor()
            } catch (ex: Throwable) {
                logError("Error configuring processor", ex)
            }
        }
    }

    /**
     * The server returns the saved card, which is appended to the published list but not to
     * localPaymentMethods, because a later fetch returns it from the server.
     */
    fun addBraintreeCreditCard(creditCardToken: String, firstName: String?, lastName: String?) {
        viewModelScope.launch {
            try {
                val card = paymentMethodPresenter.addBraintreeCreditCard(creditCardToken, firstName, lastName)
                appendToResult(card)
                addCreditCardResult.value = AddCreditCardResult.Success(card)
            } catch (ex: Throwable) {
                logError("Error adding credit card", ex)
                addCreditCardResult.value = AddCreditCardResult.Failure(ex)
            }

        }
    }

    /**
     * Local cards are removed both from the store and from the published list. A null or Failure
     * value becomes an empty Success.
     */
    fun removeLocalPaymentMethods() {
        localPaymentMethods.clear()
        val list = (paymentMethodsResult.value as? PaymentMethodsResult.Success)?.paymentMethods?.filterNot { it.isLocalCreditCard() } ?: emptyList()
        paymentMethodsResult.value = PaymentMethodsResult.Success(list)
    }

    fun reset() {
        // Cancels the scope's running children only, so coroutines launched from viewModelScope
        // after this call still run.
        viewModelScope.coroutineContext.cancelChildren()
        // Setting null puts the list back in its not-loaded state, and clearing the local store
        // keeps the next fetch from appending old device cards.
        paymentMethodsResult.value = null
        localPaymentMethods.clear()
    }

    /**
     * configureProcessor runs after the list is published. If it throws, the Success just set is
     * replaced by a Failure.
     */
    fun loadPaymentMethods(stripeAccountId: String?) {
        viewModelScope.launch {
            try {
                val result = fetchPaymentMethods(stripeAccountId)
                paymentMethodsResult.value = PaymentMethodsResult.Success(result)
                paymentProcessorPresenter.configureProcessor()
            } catch (ex: Throwable) {
                logError("Error getting payment methods", ex)
                paymentMethodsResult.value = PaymentMethodsResult.Failure(ex)
            }
        }
    }

    fun deletePaymentMethod(method: PaymentMethod) {
        // Local cards need no server call and succeed at once. Server cards are removed from the
        // list only after the delete call returns without error.
        if (method.isLocalCreditCard()) {
            localPaymentMethods.remove(method)
            deletePaymentMethodResult.value = DeletePaymentMethodResult.Success()
            removeFromResult(method)
        } else {
            viewModelScope.launch {
                try {
                    paymentMethodPresenter.deletePaymentMethod(method)
                    deletePaymentMethodResult.value = DeletePaymentMethodResult.Success()
                    removeFromResult(method)
                } catch (ex: Throwable) {
                    logError("Error deleting payment method", ex)
                    deletePaymentMethodResult.value = DeletePaymentMethodResult.Failure(ex)
                }
            }
        }
    }


    /**
     * Each sealed result gives observers exactly one of a value or a Throwable to handle.
     */
    sealed class PaymentMethodsResult {
        class Success(val paymentMethods: List<PaymentMethod>) : PaymentMethodsResult()
        class Failure(val error: Throwable) : PaymentMethodsResult()
    }

    sealed class AddCreditCardResult {
        class Success(val method: PaymentMethod) : AddCreditCardResult()
        class Failure(val error: Throwable) : AddCreditCardResult()
    }

    sealed class DeletePaymentMethodResult {
        class Success() : DeletePaymentMethodResult()
        class Failure(val error: Throwable) : DeletePaymentMethodResult()
    }
}
