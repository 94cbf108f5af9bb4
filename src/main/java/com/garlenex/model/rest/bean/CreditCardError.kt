/*
 * Holds card validation messages as two string lists, cvv then base, and parcels them in that
 * order. CREATOR reads them back in the same order and puts in an empty list when the parcel
 * yields null.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

data class CreditCardError(
    var cvv: MutableList<String> = arrayListOf(),
    var base: MutableList<String> = arrayListOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(cvv)
        parcel.writeStringList(base)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreditCardError> {
            override fun createFromParcel(parcel: Parcel) = CreditCardError(
                parcel.createStringArrayList() ?: arrayListOf(),
                parcel.createStringArrayList() ?: arrayListOf()
            )

            override fun newArray(size: Int) = arrayOfNulls<CreditCardError>(size)
        }
    }
}
