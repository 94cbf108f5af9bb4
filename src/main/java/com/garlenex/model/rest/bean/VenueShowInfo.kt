/*
 * Describes one show at a venue, sortable by its start time in milliseconds and flattened into a
 * Parcel field by field so it can travel in an intent. The creator rebuilds it by reading the
 * fields back in the order they are written.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable, as VenueShowtimesActivity receives the shows in its intent.
 */
data class VenueShowInfo(
    val eventTitle: String? = null,
    val eventLink: String? = null,
    val eventId: Int = 0,
    val showDateAndTime: String? = null,
    var showTimeMillis: Long = 0,
    val showLink: String? = null,
    val price: String? = null
) : Comparable<VenueShowInfo>, Parcelable {
    /**
     * Orders only by showTimeMillis, so a sort puts shows in ascending time: 1000 against 2000
     * gives -1. Two shows at the same millisecond compare as 0 even when their titles differ.
     */
    override fun compareTo(other: VenueShowInfo) = when {
        showTimeMillis > other.showTimeMillis -> 1
        showTimeMillis == other.showTimeMillis -> 0
        else -> -1
    }

    /**
     * This order is the parcel layout: createFromParcel must read the same types in the same
     * sequence, or every field after the first mismatch is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventTitle)
        parcel.writeString(eventLink)
        parcel.writeInt(eventId)
        parcel.writeString(showDateAndTime)
        parcel.writeLong(showTimeMillis)
        parcel.writeString(showLink)
        parcel.writeString(price)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VenueShowInfo> {
            // Reads follow the write order exactly: four strings and an int and a long,
            // interleaved as written.
            override fun createFromParcel(parcel: Parcel) = VenueShowInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<VenueShowInfo>(size)
        }
    }
}
