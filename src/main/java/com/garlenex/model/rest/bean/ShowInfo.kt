/*
 * Holds the display fields for one show and its event, either copied from a Show and an Event or
 * restored from a Parcel. Instances order themselves by the sortByDateAndTime timestamp.
 * writeToParcel and CREATOR must stay in step: CREATOR reads the values in the same positional
 * order that writeToParcel writes them, so any field added, removed or reordered must change both
 * places.
 */
package com.garlenex.model.rest.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A display-only representation of showtime info, built from a [Show] and its [Event].
 * Public getters just return their backing fields directly.
 */
@SuppressLint("ParcelCreator")
data class ShowInfo(
        val soldOut:Boolean = false,
        val dateAndTime:String? = null,
        val ourPrice:String? = null,
        val fullPrice:String? = null,
        val valueTag:String? = null,
        val showLink:String? = null,
        val sortByDateAndTime:String? = null,
        val fuzzyTime:String? = null,
        val eventTitle:String? = null,
        val eventLink:String? = null,
        val isLottery:Boolean = false,
        val lotteryHasStarted:Boolean = false,
        val isDigitalLine:Boolean = false,
        val eventId:Int = 0,
        val showId:Int = 0,
        val seatingChartLink:String? = null
) : Comparable<ShowInfo>, Parcelable{

    /**
     * Either argument may be null: booleans then fall back to false, ids to 0 and strings to null.
     * lotteryHasStarted is taken only from the first lottery, and is false when the list is null
     * or empty.
     */
    constructor(show: Show?, event: Event?) : this(
        soldOut = show?.soldOut ?: false,
        dateAndTime = show?.dateAndTime,
        ourPrice = show?.ourPriceRange,
        fullPrice = show?.fullPriceRange,
        valueTag = show?.valueTag,
        showLink = show?.selfLink,
        sortByDateAndTime = show?.sortByDateAndTime,
        fuzzyTime = show?.fuzzyTime,
        eventTitle = event?.title,
        eventLink = event?.selfLink,
        isLottery = show?.isLottery ?: false,
        lotteryHasStarted = show?.lotteries?.firstOrNull()?.hasStarted ?: false,
        isDigitalLine = show?.isDigitalLine ?: false,
        eventId = event?.id ?: 0,
        showId = show?.id ?: 0,
        seatingChartLink = event?.venueSeatingChartLink
    )

    override fun compareTo(other: ShowInfo): Int {
        try {
            // A blank time on either side stops the date parse. Two blank times are equal; a blank
            // other time sorts this after it, and a blank own time sorts this before.
            return if (other.sortByDateAndTime.isNullOrBlank()){
                if (this.sortByDateAndTime.isNullOrBlank()) 0 else 1
            } else if (this.sortByDateAndTime.isNullOrBlank()){
                -1
            } else {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe. Locale.US keeps parsing independent of the device language, and the
                // pattern expects a zone offset at the end of the string.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
                // Either parse can throw ParseException, which the catch below handles.
                val otherTime = sdf.parse(other.sortByDateAndTime).time
                val thisTime = sdf.parse(this.sortByDateAndTime).time
                when {
                    thisTime > otherTime -> 1
                    thisTime < otherTime -> -1
                    else -> 0
                }
            }
        } catch (e: ParseException) {
            // A value that fails to parse makes the pair compare as equal, so sorting continues
            // rather than throwing.
            Log.e(ShowInfo::class.java.name, "Error parsing dates for comparison", e)
            return 0
        }
    }

    /**
     * Write order is the wire format; booleans go out as the ints 1 and 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (soldOut) 1 else 0)
        parcel.writeString(dateAndTime)
        parcel.writeString(ourPrice)
        parcel.writeString(fullPrice)
        parcel.writeString(valueTag)
        parcel.writeString(showLink)
        parcel.writeString(sortByDateAndTime)
        parcel.writeString(fuzzyTime)
        parcel.writeString(eventTitle)
        parcel.writeString(eventLink)
        parcel.writeInt(if (isLottery) 1 else 0)
        parcel.writeInt(if (lotteryHasStarted) 1 else 0)
        parcel.writeInt(if (isDigitalLine) 1 else 0)
        parcel.writeInt(eventId)
        parcel.writeInt(showId)
        parcel.writeString(seatingChartLink)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShowInfo> {
            // Arguments are read positionally in exactly the order writeToParcel wrote them; any
            // nonzero int becomes true.
            override fun createFromParcel(parcel: Parcel) = ShowInfo(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
            )

            // Gives an array of the requested size filled with nulls.
            override fun newArray(size: Int) = arrayOfNulls<ShowInfo>(size)
        }
    }

}
