/*
 * Carries a seat's section, row and seat with its secure entry data, filled from JSON by Gson and
 * passed between Android components as a Parcelable.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProcurementData(
        val section: String? = null,
        val row: String? = null,
        val seat: String? = null,
        @SerializedName("secure_entry_data")
        val secureEntryData: SecureEntryData? = null
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(section)
        parcel.writeString(row)
        parcel.writeString(seat)
        parcel.writeParcelable(secureEntryData, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProcurementData> {
            // The nested SecureEntryData is read with its own class loader so it can be rebuilt.
            override fun createFromParcel(parcel: Parcel) = ProcurementData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(SecureEntryData::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<ProcurementData>(size)
        }
    }
}
