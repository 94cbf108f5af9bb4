/*
 * Holds one comp offer's show, event, venue and price data as read from the JSON keys named by the
 * SerializedName annotations, and moves it between Android components through Parcelable.
 * writeToParcel and the Parcel constructor walk the same nineteen fields in the same order, so the
 * two must change together. CREATOR rebuilds instances through that constructor, and
 * createMockCompOffer builds a sample with random ids. equals, hashCode and toString cover every
 * field, private ones included.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Random

/**
 * A bean holding data for a comp offer. Just a passive data holding object.
 */
class CompOffer(val id: Int = 0,
                @SerializedName("show_id") val showId: Int = 0,
                @SerializedName("show_date") val showDate: String? = null,
                @SerializedName("show_time") val showTime: String? = null,
                @SerializedName("user_purchased") var userPurchased: Boolean = false,
                @SerializedName("event_id") val eventId: Int = 0,
                @SerializedName("event_title") val eventTitle: String? = null,
                @SerializedName("venue_name") val venueName :String? = null,
                @SerializedName("venue_city") val venueCity: String? = null,
                @SerializedName("venue_state") val venueState: String? = null,
                val image: String? = null,
                private val name: String? = null,
                @SerializedName("our_price") private val ourPrice: Float = 0f,
                @SerializedName("total_fees") private val totalFees: Float = 0f,
                @SerializedName("full_price") private val fullPrice: Float = 0f,
                @SerializedName("full_price_fees") private val fullPriceFees: Float = 0f,
                @SerializedName("purchase_id") val purchaseId: Int = 0,
                @SerializedName("claim_limit") private val claimLimit: Int = 0,
                @SerializedName("offer_id") private val offerId: Int = 0) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a public static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CompOffer> = object : Parcelable.Creator<CompOffer> {
            override fun createFromParcel(source: Parcel): CompOffer = CompOffer(source)
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<CompOffer?> = arrayOfNulls(size)
        }

        /**
         * Returns a single mock comp offer.
         */
        @JvmStatic
        fun createMockCompOffer(): CompOffer {
            // Each id draws from a fresh Random, giving a value from 0 to Integer.MAX_VALUE minus
            // 1. The rest are fixed sample values, with name null and every price except totalFees
            // and fullPrice at zero.
            return CompOffer(id = Random().nextInt(Integer.MAX_VALUE),
                    showId = Random().nextInt(Integer.MAX_VALUE),
                    showDate = "2017-01-11",
                    showTime = "7:00pm (Band/DJ Night)",
                    userPurchased = false,
                    eventId = Random().nextInt(Integer.MAX_VALUE),
                    eventTitle = "Sample Bar Hollywood",
                    venueName = "Sample Bar",
                    venueCity = "Universal City",
                    venueState = "CA",
                    image = "https://images.example/media/116/11/1481053689-sample_bar_tickets.jpg",
                    name = null,
                    ourPrice = 0f,
                    totalFees = 3.75f,
                    fullPrice = 10f,
                    fullPriceFees = 0f,
                    purchaseId = 0,
                    claimLimit = 0,
                    offerId = Random().nextInt(Integer.MAX_VALUE))
        }
    }

    /**
     * Reads fields by position, in the exact order writeToParcel writes them, so any mismatch
     * shifts every later value. The boolean comes back true for any nonzero byte.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readByte() != 0.toByte(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readInt(),
            source.readInt(),
            source.readInt()
    )

    /**
     * Zero marks that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * with(dest) makes each write call act on dest; the order of these writes is the format the
     * Parcel constructor relies on.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with (dest) {
        writeInt(id)
        writeInt(showId)
        writeString(showDate)
        writeString(showTime)
        // The boolean is stored as one byte, 1 for true and 0 for false, matching the read in the
        // Parcel constructor.
        writeByte((if (userPurchased) 1 else 0).toByte())
        writeInt(eventId)
        writeString(eventTitle)
        writeString(venueName)
        writeString(venueCity)
        writeString(venueState)
        writeString(image)
        // Null strings go through writeString too, so on the other side readString can hand null
        // to the nullable parameters.
        writeString(name)
        writeFloat(ourPrice)
        writeFloat(totalFees)
        writeFloat(fullPrice)
        writeFloat(fullPriceFees)
        writeInt(purchaseId)
        writeInt(claimLimit)
        writeInt(offerId)
    }

    /**
     * Identity returns true at once, and any object that is not a CompOffer, null included, is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is CompOffer)
            return false

        // compareTo orders floats totally, so NaN matches NaN, in step with the Float.hashCode
        // values used below.
        return id == other.id &&
                showId == other.showId &&
                showDate == other.showDate &&
                showTime == other.showTime &&
                userPurchased == other.userPurchased &&
                eventId == other.eventId &&
                eventTitle == other.eventTitle &&
                venueName == other.venueName &&
                venueCity == other.venueCity &&
                venueState == other.venueState &&
                image == other.image &&
                name == other.name &&
                ourPrice.compareTo(other.ourPrice) == 0 &&
                totalFees.compareTo(other.totalFees) == 0 &&
                fullPrice.compareTo(other.fullPrice) == 0 &&
                fullPriceFees.compareTo(other.fullPriceFees) == 0 &&
                purchaseId == other.purchaseId &&
                claimLimit == other.claimLimit &&
                offerId == other.offerId
    }

    override fun hashCode(): Int {
        // Folds each field in with a multiplier of 31 and lets Int overflow wrap. Null strings add
        // 0 and the boolean adds 1 or 0, so equal offers hash alike.
        var result = id
        result = 31 * result + showId
        result = 31 * result + (showDate?.hashCode() ?: 0)
        result = 31 * result + (showTime?.hashCode() ?: 0)
        result = 31 * result + (if (userPurchased) 1 else 0)
        result = 31 * result + eventId
        result = 31 * result + (eventTitle?.hashCode() ?: 0)
        result = 31 * result + (venueName?.hashCode() ?: 0)
        result = 31 * result + (venueCity?.hashCode() ?: 0)
        result = 31 * result + (venueState?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + ourPrice.hashCode()
        result = 31 * result + totalFees.hashCode()
        result = 31 * result + fullPrice.hashCode()
        result = 31 * result + fullPriceFees.hashCode()
        result = 31 * result + purchaseId
        result = 31 * result + claimLimit
        result = 31 * result + offerId
        return result
    }

    /**
     * Lists all nineteen fields, private prices and ids included.
     */
    override fun toString(): String {
        return "CompOffer(id=$id, showId=$showId, showDate=$showDate, showTime=$showTime, userPurchased=$userPurchased, eventId=$eventId, eventTitle=$eventTitle, venueName=$venueName, venueCity=$venueCity, venueState=$venueState, image=$image, name=$name, ourPrice=$ourPrice, totalFees=$totalFees, fullPrice=$fullPrice, fullPriceFees=$fullPriceFees, purchaseId=$purchaseId, claimLimit=$claimLimit, offerId=$offerId)"
    }


}
