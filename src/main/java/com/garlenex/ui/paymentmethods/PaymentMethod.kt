/*
 * Wraps one chosen payment option: its kind plus an optional stored card, Braintree nonce, Stripe
 * token string and Stripe card parameters. The display helpers read whichever of these are set to
 * produce an icon, a label and a description. The class is Parcelable so it can be passed through
 * Android bundles, and writeToParcel and CREATOR must handle the fields in the same order. Card
 * icons come from matching brand strings, either from a stored card's type or from
 * PaymentMethodPresenter.getCardType for typed input.
 */
package com.garlenex.ui.paymentmethods

import android.os.Parcel
import android.os.Parcelable
import com.braintreepayments.api.models.PaymentMethodNonce
import com.garlenex.R
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.presenter.PaymentMethodPresenter
import com.stripe.android.model.CardParams

data class PaymentMethod(
        val type: PaymentMethod.Type,
        var creditCard: CreditCard? = null,
        var braintreeNonce: PaymentMethodNonce? = null,
        val stripeNonce: String? = null,
        val stripeCardParams: CardParams? = null
) : Parcelable {
    enum class Type {
        CREDIT_CARD_BRAINTREE, CREDIT_CARD_STRIPE,
        GOOGLE_PAY, GOOGLE_PAY_SAVED,
        PAYPAL, PAYPAL_SAVED,
        APPLE_PAY_SAVED, ANDROID_PAY_SAVED,
        COMP,
        NONE
    }

    /**
     * A missing card yields 0, so 0 also means no card id.
     */
    fun getCreditCardId(): Int {
        return creditCard?.id ?: 0
    }

    /**
     * A value of 0 means no icon, which covers COMP, NONE, a missing card and an unrecognised
     * brand.
     */
    fun getIconResId(): Int {
        return when (type) {
            PaymentMethod.Type.CREDIT_CARD_BRAINTREE, PaymentMethod.Type.CREDIT_CARD_STRIPE ->
                creditCard?.let {
                    getCardIconForCard(it)
                } ?: 0
            PaymentMethod.Type.PAYPAL,
            PaymentMethod.Type.PAYPAL_SAVED -> R.drawable.ic_logo_paypal_darkblue_24dp
            PaymentMethod.Type.GOOGLE_PAY,
            PaymentMethod.Type.GOOGLE_PAY_SAVED,
            PaymentMethod.Type.ANDROID_PAY_SAVED -> R.drawable.ic_android_black_24dp
            PaymentMethod.Type.APPLE_PAY_SAVED -> R.drawable.ic_smartphone_black_24dp
            PaymentMethod.Type.COMP,
            PaymentMethod.Type.NONE -> 0
        }
    }

    /**
     * Types that can carry a card prefer its paymentInstrumentName and fall back to a fixed label,
     * so a PAYPAL_SAVED with no card shows "PayPal".
     */
    fun getDisplayName(): String {
        return when (type) {
            PaymentMethod.Type.CREDIT_CARD_BRAINTREE,
            PaymentMethod.Type.CREDIT_CARD_STRIPE -> creditCard?.paymentInstrumentName ?: "Credit Card"
            PaymentMethod.Type.PAYPAL,
            PaymentMethod.Type.PAYPAL_SAVED -> creditCard?.paymentInstrumentName ?: "PayPal"
            PaymentMethod.Type.GOOGLE_PAY,
            PaymentMethod.Type.GOOGLE_PAY_SAVED,
            PaymentMethod.Type.ANDROID_PAY_SAVED -> creditCard?.paymentInstrumentName ?: "Google Pay"
            PaymentMethod.Type.APPLE_PAY_SAVED -> creditCard?.paymentInstrumentName ?: "Apple Pay"
            PaymentMethod.Type.COMP -> "Comp"
            PaymentMethod.Type.NONE -> "None"
        }
    }

    fun getDescription(): String {
        // COMP and NONE always give an empty description, even when a card is attached.
        if (type == PaymentMethod.Type.COMP || type == PaymentMethod.Type.NONE) return ""

        // The first non-null value wins, in order: nonce description, card description with
        // expiration, instrument description, masked number. If all are null the result is empty.
        return braintreeNonce?.description ?:
        creditCard?.descriptionWithExpiration ?:
        creditCard?.paymentInstrumentDescription ?:
        creditCard?.maskedNumber ?: ""
    }

    fun isLocalCreditCard(): Boolean {
        return creditCard?.isLocalCard ?: false
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as type name, card, nonce, Stripe string, card params; createFromParcel
     * reads them back in that order, so adding a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeParcelable(creditCard, flags)
        parcel.writeParcelable(braintreeNonce, flags)
        parcel.writeString(stripeNonce)
        parcel.writeParcelable(stripeCardParams, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentMethod> {
            // Type.valueOf throws on an unknown name, and the !! throws if the type string is
            // null.
            override fun createFromParcel(parcel: Parcel) = PaymentMethod(
                Type.valueOf(parcel.readString()!!),
                parcel.readParcelable(CreditCard::class.java.classLoader),
                parcel.readParcelable(PaymentMethodNonce::class.java.classLoader),
                parcel.readString(),
                parcel.readParcelable(CardParams::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<PaymentMethod>(size)
        }

        /**
         * Display-style and lowercase spellings map to the same icon, so "MasterCard" and "master"
         * both work. Matching is case-sensitive, so "VISA" returns 0.
         */
        fun getCardIconForCard(card: CreditCard?): Int {
            return card?.cardType?.let {
                when (it) {
                    "American Express",
                    "americanexpress" -> R.drawable.ic_cc_amex
                    "MasterCard",
                    "master" -> R.drawable.ic_cc_mastercard
                    "visa", "Visa" -> R.drawable.ic_cc_visa
                    "discover", "Discover" -> R.drawable.ic_cc_discover
                    else -> 0
                }
            } ?: 0
        }

        /**
         * Only the lowercase brand keys are matched here, after getCardType maps the input.
         */
        fun getCardIconForType(cardType: CharSequence?): Int {
            return when (PaymentMethodPresenter.getCardType(cardType)) {
                "visa" -> R.drawable.ic_cc_visa
                "americanexpress" -> R.drawable.ic_cc_amex
                "discover" -> R.drawable.ic_cc_discover
                "master" -> R.drawable.ic_cc_mastercard
                else -> 0
            }
        }
    }
}
