/*
 * Loads the user's saved cards through the repository, stores them in the shared CreditCardUtil
 * instance and turns them into a list of PaymentMethod entries. load must run first, because it
 * sets the lateinit repository and the add-new-card flag and then starts the fetch. Calling
 * getCreditBalance or deleteCard before that throws on the uninitialized repository. Success and
 * failure each pass a Result to results.b. The remove and delete helpers change CreditCardUtil
 * before rebuilding paymentMethods from it.
 */
package com.garlenex.ui.checkout

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.LogUtil
import com.garlenex.util.Task

class PaymentMethodsViewModel(app: Application) : GoldstarViewModel(app) {
    private lateinit var repository: Repository
    val results = MutableLiveData<Result>()
    var paymentMethods: MutableList<PaymentMethod> = ArrayList()
        private set
    private var showAddNewCard = false
    private var refresh = false

    fun load(repository: Repository, showAddNewCard: Boolean = false, refresh: Boolean = false) {
        this.repository = repository
        this.showAddNewCard = showAddNewCard
        this.refresh = refresh
        fetchCreditCards()
    }

    private fun fetchCreditCards() {
        repository.getCreditCards()
                .onSuccess {
                    it?.creditCards?.let {
                        CreditCardUtil.instance.setCards(ArrayList(it))
                    }
                    // ensureDefault runs even when the response has no card list, so in that case
                    // it acts on whatever cards CreditCardUtil already held.
                    CreditCardUtil.instance.ensureDefault()
                    refreshPaymentMethods()
                    results.b(Result.PaymentMethodsResult())
                }
                .onError {
                    LogUtil.e(TAG, "Error getting credit cards", it)
                    results.b(Result.PaymentMethodsError(it))
                }
                .start(this)
    }

    fun refreshPaymentMethods() {
        // A new list replaces the old one instead of clearing it, so any reference taken earlier
        // from paymentMethods keeps the previous entries.
        paymentMethods = ArrayList()
        for (card in CreditCardUtil.instance.cards) {
            val paymentMethodName = card.paymentInstrumentName ?: ""

            // The checks run in this order as case-insensitive substring matches, so a name
            // containing both "apple" and "paypal" becomes APPLE_PAY_SAVED. No entry is ever given
            // a Google Pay type here.
            when {
                paymentMethodName.contains("apple", true) -> {
                    paymentMethods.add(PaymentMethod(PaymentMethod.Type.APPLE_PAY_SAVED, card))
                }
                paymentMethodName.contains("paypal", true) -> {
                    paymentMethods.add(PaymentMethod(PaymentMethod.Type.PAYPAL_SAVED, card))
                }
                paymentMethodName.contains("android", true) -> {
                    paymentMethods.add(PaymentMethod(PaymentMethod.Type.ANDROID_PAY_SAVED, card))
                }
                else -> {
                    paymentMethods.add(PaymentMethod(PaymentMethod.Type.CREDIT_CARD, card))
                }
            }
        }

        // When requested, the add-new-card entry always comes last in the list.
        if (showAddNewCard) {
            paymentMethods.add(PaymentMethod(PaymentMethod.Type.ADD_NEW_CARD))
        }
    }

    fun getCreditBalance(): Double {
        repository.user?.let {
            // Missing amounts count as 0: a serviceFeeCredit of 5 and a credit of 2.5 give 7.5,
            // and no user at all gives 0.0.
            val serviceFeeCredit = it.serviceFeeCredit?.toDouble() ?: 0.0
            return serviceFeeCredit + (it.credit?.toDouble() ?: 0.0)
        }
        return 0.0
    }

    fun removeMethod(method: PaymentMethod) {
        if (method.type == PaymentMethod.Type.CREDIT_CARD) {
            CreditCardUtil.instance.selectDefaultCard(method.creditCard)
            refreshPaymentMethods()
        }
    }

    fun removeAt(i: Int) {
        // An index outside the list throws IndexOutOfBoundsException. Unlike removeMethod, this
        // accepts any type, and an ADD_NEW_CARD entry passes a null card.
        val method = paymentMethods[i]
        CreditCardUtil.instance.selectDefaultCard(method.creditCard)
        refreshPaymentMethods()
    }

    fun deleteAt(i: Int) : Int {
        val method = paymentMethods[i]
        // Credit cards return removeCard's result. Any other type returns -1 and leaves the list
        // unchanged.
        return if (method.type == PaymentMethod.Type.CREDIT_CARD) {
            val result = CreditCardUtil.instance.removeCard(method.creditCard)
            refreshPaymentMethods()
            result
        }
        else {
            -1
        }
    }

    fun deleteCard(card: CreditCard?) : Task<Unit> {
        // The body runs only when the Task is started. A null card does nothing, and this touches
        // neither CreditCardUtil nor paymentMethods.
        return Task {
            card?.let { repository.deleteCreditCard(it.id).execute() }
        }
    }

    sealed class Result {
        class PaymentMethodsResult: Result()
        class PaymentMethodsError(val error: Throwable?): Result()
    }
}
