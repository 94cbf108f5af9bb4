/*
 * A premium subscription product with a price, a billing cycle, a rank and a list of named perks.
 * The derived properties look up perks by name and return 0 when one is missing. Products sort by
 * priorityRank. Perks are nested into the Parcel through PremiumPerk.CREATOR.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PremiumProduct(var name: String? = null,
                          var price: Float = 0F,
                          val perks: List<PremiumPerk> = listOf(),
                          @SerializedName("priority_rank") var priorityRank: Int = 0,
                          @SerializedName("billing_cycle") var billingCycle: String? = null,
                          @SerializedName("chargify_product_handle") var chargifyProductHandle: String? = null) : Parcelable, Comparable<PremiumProduct> {

    /**
     * Takes the value of the first perk with this name; find stops at the first match, so any
     * later duplicates are ignored.
     */
    val holdHours: Int
        get() = perks.find { it.name == "hold_hours" }?.value ?: 0

    val monthlyPoints: Int
        get() = perks.find { it.name == "monthly_points" }?.value ?: 0

    /**
     * A yearly price is spread over 12 months, so 120.0 gives 10.0; any other cycle, null
     * included, returns the price unchanged.
     */
    val monthlyPrice: Float
        get() = if (this.billingCycle == "yearly") this.price / 12 else this.price

    /**
     * Only checks that the perk is present, so a perk with value 0 still permits easy cancel.
     */
    val permitsEasyCancel: Boolean
        get() = perks.any { it.name == "permits_easy_cancel" }

    val pointMultiplier: Int
        get() = perks.find { it.name == "point_multiplier" }?.value ?: 0

    val signupPoints: Int
        get() = perks.find { it.name == "signup_points" }?.value ?: 0

    /**
     * Sorts in ascending order of rank; equal ranks compare as 0 even when other fields differ.
     */
    override fun compareTo(other: PremiumProduct) = this.priorityRank.compareTo(other.priorityRank)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(price)
        // The field order here must match the argument order in createFromParcel.
        parcel.writeTypedList(perks)
        parcel.writeInt(priorityRank)
        parcel.writeString(billingCycle)
        parcel.writeString(chargifyProductHandle)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PremiumProduct> {
            // If the parcel holds a null list, perks fall back to an empty list.
            override fun createFromParcel(parcel: Parcel) = PremiumProduct(
                parcel.readString(),
                parcel.readFloat(),
                parcel.createTypedArrayList(PremiumPerk.CREATOR) ?: listOf(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<PremiumProduct>(size)
        }
    }

}
