package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * amount is a string, exactly as received. It is not parsed here. Parcelable, as ReceiptActivity
 * receives the credits in its intent.
 */
data class Charge(
        val name: String? = null,
        val amount: String? = null,
        val type: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(amount)
        parcel.writeString(type)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Charge> {
            override fun createFromParcel(parcel: Parcel) = Charge(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Charge>(size)
        }
    }
}
