/*
 * A named integer perk that can be written to a Parcel and rebuilt from one, and PremiumProduct
 * stores its perks as these.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

data class PremiumPerk(
    var name: String? = null,
    var value: Int = 0): Parcelable {

    /**
     * The name goes first and then the value; createFromParcel must read them back in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PremiumPerk> {
            override fun createFromParcel(parcel: Parcel) = PremiumPerk(parcel.readString(), parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<PremiumPerk>(size)
        }
    }
}
