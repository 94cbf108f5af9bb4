/*
 * Wraps an optional secure entry token and makes it Parcelable, writing and reading that one
 * string so it can pass through an Android Parcel.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Data used to support secure entry.
 */
data class SecureEntryData(val token: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SecureEntryData> {
            // Reads the single string that writeToParcel wrote, so any added field must be written
            // and read in the same order.
            override fun createFromParcel(parcel: Parcel) = SecureEntryData(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<SecureEntryData>(size)
        }
    }
}
