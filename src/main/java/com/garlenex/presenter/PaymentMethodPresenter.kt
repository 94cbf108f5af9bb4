/*
 * Wraps repository calls for cards and payment methods, running each suspend call through
 * runWithContext with this presenter, and holds static helpers for card input. A card that is
 * added comes back as a Braintree credit card PaymentMethod. Card lists fall back to empty when
 * the repository gives null. The helpers split an "MM/YY" expiry, mask numbers down to their last
 * four characters, guess a brand from the first digit, and check that an expiry has not passed.
 */
package com.garlenex.presenter

import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.repository.Repository
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.runWithContext
import java.util.Calendar

class PaymentMethodPresenter(private val repository: Repository) {

    fun getRepository() = repository

    /**
     * A null expiry month or year is sent to the repository as an empty string.
     */
    suspend fun addBraintreeCreditCard(cardNumber: String, expiryMonth: String?, expiryYear: String?): PaymentMethod =
        runWithContext(PaymentMethodPresenter@this) {
            PaymentMethod(
                PaymentMethod.Type.CREDIT_CARD_BRAINTREE,
                repository.addBraintreeCreditCard(cardNumber, expiryMonth ?: "", expiryYear ?: "", false)
            )
        }

    suspend fun deletePaymentMethod(paymentMethod: PaymentMethod?): String? =
        runWithContext(PaymentMethodPresenter@this) {
            // Gives null without calling the repository when the payment method or its card id is
            // null.
            paymentMethod?.getCreditCardId()?.let {
                repository.deleteCreditCard(it)

            }
        }

    suspend fun getBraintreeToken(): String? =
        runWithContext(PaymentMethodPresenter@this) { repository.getBraintreeToken() }

    suspend fun getCreditCards(): List<CreditCard> =
        runWithContext(PaymentMethodPresenter@this) {
            repository.getCreditCards()?.creditCards ?: emptyList()
        }

    suspend fun getCreditCardsForStripeAccount(stripeAccount: String?): List<CreditCard> =
        runWithContext(PaymentMethodPresenter@this) {
            repository.getCreditCardsForStripeAccount(stripeAccount)?.creditCards ?: emptyList()
        }

    companion object {
        fun maskCardNumber(input: String?): String {
            // A null input gives an empty string, not a mask.
            if (null == input) return ""
            // sanitize masking characters
            val sanitized = input.replace("*", "")
                .replace("X", "")
                .trim()
            return buildString {
                append("  \u2022\u2006\u2022\u2006\u2022\u2006")
                // Input "XXXX XXXX XXXX 1234" becomes "1234" once the stars and X's are removed,
                // so the result is the bullet prefix followed by "1234".
                if (sanitized.length > 4) { // only append the last 4 characters if input is longer than 4
                    append(sanitized.substring(sanitized.length - 4))
                }else{
                    append(sanitized)
                }
            }
        }
        /**
         * Only the first character is checked, so "4242…" gives "visa". Any other leading digit,
         * or null, gives null.
         */
        fun getCardType(number: CharSequence?): CharSequence? {
            number?.let {
                if (it.startsWith("3")) {
                    return "americanexpress"
                } else if (it.startsWith("4")) {
                    return "visa"
                } else if (it.startsWith("5")) {
                    return "master"
                } else if (it.startsWith("6")) {
                    return "discover"
                }
            }
            return null
        }

        fun getExpiryMonth(input: String?): String {
            // "12/25" splits into "12" and "25". Null, blank, or anything without exactly one
            // slash gives "-1".
            val list = if(input.isNotNullOrBlank()) input?.split("/") else null

            if (null == list || list.size != 2) {
                return "-1"
            }
            return  list[0]
        }

        fun getExpiryYear(input: String?): String {
            val list = if(input.isNotNullOrBlank()) input?.split("/") else null

            if (null == list || list.size != 2) {
                return "-1"
            }
            // "12/25" gives "2025". The year part is neither trimmed nor checked.
            return  "20${list[1]}"
        }

        fun isExpiryValid(month: Int, year: Int): Boolean {
            val today = Calendar.getInstance()
            if(month !in 1..12 || year < today.get(Calendar.YEAR)) return false

            val expiry = Calendar.getInstance()
            expiry.set(Calendar.YEAR, year)
            // Calendar months are zero-based, so a month of 12 rolls over to January of the next
            // year. An expiry of 12/2025 therefore stays valid until the same day in January 2026.
            expiry.set(Calendar.MONTH, month)

            return expiry.compareTo(today) > 0
        }
    }
}
