/*
 * Describes one checkout payment option as a Parcelable value: a Type, plus an optional saved card
 * and nonce. The init block derives the display name, description and icon resource from the type,
 * falling back first to card fields and then to fixed labels. These three derived fields are
 * written to parcels along with the constructor values and read back from them. A restored
 * instance therefore keeps what was stored rather than what init would compute again.
 */
package com.garlenex.ui.checkout

import android.os.Parcel
import android.os.Parcelable
import com.braintreepayments.api.models.PaymentMethodNonce
import com.garlenex.R
import com.garlenex.model.rest.bean.CreditCard

data class PaymentMethod(val type: Type,
                         val creditCard: CreditCard? = null,
                         var braintreeNonce: PaymentMethodNonce? = null) : Parcelable {
    /**
     * writeToParcel stores the ordinals of these constants, so reordering or inserting a constant
     * changes which type a stored ordinal maps to when it is read back.
     */
    enum class Type {
        CREDIT_CARD,
        GOOGLE_PAY,
        GOOGLE_PAY_SAVED,
        PAYPAL,
        PAYPAL_SAVED,
        APPLE_PAY_SAVED,
        ANDROID_PAY_SAVED,
        ADD_NEW_CARD,
        COMP,
        NONE
    }

    /**
     * Name, description and icon are set only in init and in the parcel constructor, because their
     * setters are private.
     */
    var name: String = ""
        private set
    var description: String = ""
        private set

    var iconResId: Int = 0
        private set

    init {
        when (type) {
            Type.CREDIT_CARD -> {
                name = creditCard?.paymentInstrumentName ?: "Credit Card"
                // For cards the fallback order is instrument description, then masked number, then
                // empty. With no card at all, the description is empty too.
                description = creditCard?.let { (it.paymentInstrumentDescription ?: it.maskedNumber ?: "") } ?: ""
                iconResId = creditCard?.let { iconForCard(it) } ?: 0
            }
            Type.GOOGLE_PAY, Type.GOOGLE_PAY_SAVED -> {
                name = creditCard?.paymentInstrumentName ?: "Google Pay"
                // The nonce value takes precedence over the card's description, and with neither
                // present the fixed label is used.
                description = braintreeNonce?.d_() ?: creditCard?.paymentInstrumentDescription ?: "Google Pay"
                iconResId = R.drawable.ic_checkout_google_pay
            }
            Type.PAYPAL, Type.PAYPAL_SAVED -> {
                name = creditCard?.paymentInstrumentName ?: "PayPal"
                description = braintreeNonce?.d_() ?: creditCard?.paymentInstrumentDescription ?: "PayPal"
                iconResId = R.drawable.ic_checkout_paypal
            }
            Type.APPLE_PAY_SAVED -> {
                name = creditCard?.paymentInstrumentName ?: "Apple Pay"
                // This type never consults the nonce, unlike the Google Pay, PayPal and Android
                // Pay branches.
                description = creditCard?.paymentInstrumentDescription ?: "Apple Pay"
                iconResId = R.drawable.ic_checkout_apple_pay
            }
            Type.ANDROID_PAY_SAVED -> {
                name = creditCard?.paymentInstrumentName ?: "Android Pay"
                description = braintreeNonce?.d_() ?: creditCard?.paymentInstrumentDescription ?: "Android Pay"
                iconResId = R.drawable.ic_checkout_android_pay
            }
            Type.ADD_NEW_CARD -> {
                name = "Add New Card"
                description = "Add New Card"
                iconResId = R.drawable.ic_checkout_add_new_card
            }
            Type.COMP -> {
                name = "Comp"
                description = ""
                iconResId = 0
            }
            Type.NONE -> {
                name = "None"
                description = ""
                iconResId = 0
            }
        }
    }

    // Restores the fields in the order writeToParcel stores them
    constructor(parcel: Parcel) : this(Type.values()[parcel.readInt()],
            parcel.readParcelable<CreditCard>(CreditCard::class.java.classLoader),
            parcel.readParcelable<PaymentMethodNonce>(PaymentMethodNonce::class.java.classLoader)) {
        // The primary constructor's init block has already filled these three fields, and the
        // parcel values overwrite them here.
        name = parcel.readString()
        description = parcel.readString()
        iconResId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must match the parcel constructor's reads exactly, or every later field is
        // read from the wrong position.
        parcel.writeInt(type.ordinal)
        parcel.writeParcelable(creditCard, flags)
        parcel.writeParcelable(braintreeNonce, flags)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(iconResId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethod> = object : Parcelable.Creator<PaymentMethod> {
            override fun createFromParcel(source: Parcel): PaymentMethod = PaymentMethod(source)

            override fun newArray(size: Int): Array<PaymentMethod?> = arrayOfNulls(size)
        }

        fun iconForCard(card: CreditCard?) : Int {
            // A null card or a null cardType returns 0 at once. Matching is exact and
            // case-sensitive, so "visa" and "Visa" both map to the Visa icon, but "VISA" falls to
            // the else branch and gives 0, the same value used for types without an icon.
            return when (card?.cardType ?: return 0) {
                "MasterCard", "master"-> R.drawable.ic_checkout_mastercard
                "Visa", "visa" -> R.drawable.ic_checkout_visa
                "American Express", "americanexpress" -> R.drawable.ic_checkout_amex
                "Discover", "discover" -> R.drawable.ic_checkout_discover
                else -> {0}
            }
        }
    }
}
