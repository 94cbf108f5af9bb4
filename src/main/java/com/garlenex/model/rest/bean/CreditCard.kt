/*
 * Models a payment card read through Gson, whose SerializedName annotations map snake_case JSON
 * keys, and lets it pass between Android components as a Parcelable. Card identity rests on the
 * server id when positive, else on localId, and equals, hashCode and isLocalCard all test those
 * two ids. writeToParcel and CREATOR's createFromParcel must list the nineteen fields in the same
 * order, because a parcel carries no field names. Nested errors go through CreditCardError's own
 * parcel code, and the companion builds random sample cards with a future expiry year.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Locale
import java.util.Random

data class CreditCard(
    val id: Int = 0,
    val localId: Int = 0,
    val number: String? = null,
    private val month: Int = 0,
    private val year: Int = 0,
    var errors: CreditCardError? = null,
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("last_name") var lastName: String? = null,
    @SerializedName("masked_number") val maskedNumber: String? = null,
    @SerializedName("card_type") val cardType: String? = null,
    @SerializedName("postal_code") val postalCode: String? = null,
    @SerializedName("verification_value") val verificationValue: String? = null,
    @SerializedName("default") var isDefaultCard: Boolean = false,
    @SerializedName("country_name") var countryName: String? = null,
    @SerializedName("payment_instrument_name") var paymentInstrumentName: String? = null,
    @SerializedName("payment_instrument_description") var paymentInstrumentDescription: String? = null,
    @SerializedName("description_with_expiration") var descriptionWithExpiration: String? = null,
    @SerializedName("expired?") var expired: Boolean = false,
    @SerializedName("gateway_id") var gatewayId: String? = null
) : Parcelable {

    /**
     * Raw month as an Int, unlike getMonth, which returns the padded text.
     */
    val monthNumber: Int
        get() = month

    val yearNumber: Int
        get() = year

    // Two-digit month, zero-padded
    fun getMonth(): String = "%02d".format(Locale.getDefault(), month)

    /**
     * Plain decimal with no padding, so 2031 gives "2031" and 5 gives "5".
     */
    fun getYear(): String = year.toString()

    /**
     * Identity is the server id when positive, otherwise the local id; a card with neither equals
     * only itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CreditCard) {
            return false
        }
        // The server id wins when positive: cards with id 7 are equal even if their local ids
        // differ, while a card with id 0 and localId 3 compares only localId.
        return when {
            id > 0 -> id == other.id
            localId > 0 -> localId == other.localId
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Uses the same branch order as equals, so equal cards hash alike; the identity-hash
        // fallback fits cards that equal only themselves.
        return when {
            id > 0 -> id.hashCode()
            localId > 0 -> localId.hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * True whenever localId is positive, even if a server id is also set.
     */
    val isLocalCard: Boolean get() {
        return localId > 0
    }

    /**
     * Must stay in step with createFromParcel: adding, removing or reordering a write shifts every
     * later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(localId)
        parcel.writeString(number)
        parcel.writeInt(month)
        parcel.writeInt(year)
        // A null errors value is written as null and comes back as null.
        parcel.writeParcelable(errors, flags)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(maskedNumber)
        parcel.writeString(cardType)
        parcel.writeString(postalCode)
        parcel.writeString(verificationValue)
        // Booleans are stored as 1 or 0 ints and read back as "!= 0".
        parcel.writeInt(if (isDefaultCard) 1 else 0)
        parcel.writeString(countryName)
        parcel.writeString(paymentInstrumentName)
        parcel.writeString(paymentInstrumentDescription)
        parcel.writeString(descriptionWithExpiration)
        parcel.writeInt(if (expired) 1 else 0)
        parcel.writeString(gatewayId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreditCard> {
            // Reads fields positionally into the constructor, so the argument order here must
            // match both the constructor and writeToParcel.
            override fun createFromParcel(parcel: Parcel) = CreditCard(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readParcelable(CreditCardError::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<CreditCard>(size)
        }

        const val CARD_TYPE_VISA = "visa"
        const val CARD_TYPE_AMEX = "americanexpress"
        const val CARD_TYPE_MASTERCARD = "master"
        const val CARD_TYPE_DISCOVER = "discover"

        /**
         * Builds a card with id 1 to 1000, month 1 to 12 and one of the four type constants;
         * localId stays 0, so identity rests on the id.
         */
        fun createMockCreditCard(): CreditCard {
            val random = Random()
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val cardTypes = arrayOf(CARD_TYPE_VISA, CARD_TYPE_MASTERCARD, CARD_TYPE_DISCOVER, CARD_TYPE_AMEX)

            val cardId = random.nextInt(1000) + 1
            val monthNumber = random.nextInt(12) + 1
            // nextInt(46) yields 0 to 45, so with current year Y the year falls in Y+1 to Y+46.
            val yearNumber = random.nextInt(46) + currentYear + 1
            val cardType = cardTypes[random.nextInt(4)]

            return CreditCard(id = cardId, month = monthNumber, year = yearNumber, firstName = "Frank", lastName = "Joe-Beans", maskedNumber = "**** **** **** 1111", cardType = cardType, postalCode = "97209")
        }
    }
}
