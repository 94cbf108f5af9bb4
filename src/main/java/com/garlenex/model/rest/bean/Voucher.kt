/*
 * Holds a voucher parsed from REST JSON, with its offer name, procurement data and embedded
 * deliverable. It moves through a Parcel by writing the name first and then each nested object as
 * a Parcelable.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

/**
 * Every constructor property is written into the parcel, so its nested types must be
 * parcelable too.
 */
@Resource
data class Voucher(
    @SerializedName("offer_name")
    val offerName: String? = null,
    @SerializedName("procurement_data")
    val procurementData: ProcurementData? = null,
    @Embedded
    val deliverable: Deliverable? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerName)
        // writeParcelable records the nested object's class along with its contents and accepts
        // null, so a voucher missing either part can still be parceled.
        parcel.writeParcelable(procurementData, flags)
        parcel.writeParcelable(deliverable, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Voucher> {
            // Each nested read passes that type's class loader so the Parcel can resolve the
            // recorded class, and reads follow the write order.
            override fun createFromParcel(parcel: Parcel) = Voucher(
                parcel.readString(),
                parcel.readParcelable(ProcurementData::class.java.classLoader),
                parcel.readParcelable(Deliverable::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<Voucher>(size)
        }
    }
}
