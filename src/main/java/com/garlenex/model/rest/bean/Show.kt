/*
 * Holds one show of an event. Gson fills it from REST JSON through the @SerializedName keys, or
 * the secondary constructors build it from GraphQL results. Links are kept as HALLink values and
 * read back as href strings. Parcels carry it as JSON through JsonHelper, so writeToParcel and
 * CREATOR must stay paired. compareTo orders shows by the sortByDateAndTime timestamp, and the
 * companion can build a filled sample show.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.garlenex.graphql.fragment.OtherListing
import com.garlenex.graphql.fragment.RushShowResult
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.DateUtil
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * keys missing from the JSON keep these defaults, such as false, 0 or an empty list. Keys ending
 * in a question mark map to the Boolean flags.
 */
@Resource
data class Show (
        var        id:                             Int     = 0,
        @SerializedName("event_id")
        var        eventId:                        Int     = 0,
        @SerializedName("date_and_time")
        var        dateAndTime:                    String? = null,
        @SerializedName("fulfillment_instructions")
        var        fulfillmentInstructions:        String? = null,
        @SerializedName("fuzzy_time")
        var        fuzzyTime:                      String? = null,
        @SerializedName("our_price_range")
        var        ourPriceRange:                  String? = null,
        @SerializedName("full_price_range")
        var        fullPriceRange:                 String? = null,
        @SerializedName("advisory_as_html")
        var        advisoryAsHtml:                 String? = null,
        @SerializedName("advisory_as_text")
        var        advisoryAsText:                 String? = null,
        @SerializedName("purchase_agreement_as_html")
        var        purchaseAgreementAsHtml:        String? = null,
        @SerializedName("purchase_agreement_as_text")
        var        purchaseAgreementAsText:        String? = null,
        @SerializedName("sort_by_date_and_time")
        var        sortByDateAndTime:              String? = null,
        @SerializedName("calendar_date_and_time")
        var        calendarDateAndTime:            String? = null,
        @SerializedName("time_note")
        var        timeNote:                       String? = null,
        @SerializedName("sold_out?")
        var        soldOut:                        Boolean = false,
        @SerializedName("allow_purchase_cancellations?")
        var        allowPurchaseCancellations:     Boolean = false,
        @SerializedName("allow_sit_with_friends?")
        var        allowSitWithFriends:            Boolean = false,
        @SerializedName("red_velvet_priority_seating?")
        var        redVelvetPrioritySeating:       Boolean = false,
        @SerializedName("calendar_dates")
        var        calendarDates:                  List<String> = ArrayList(),
        @SerializedName("date_and_time_note")
        var        dateAndTimeNote:                List<String>    = ArrayList(),
        @SerializedName("fulfillment_humanized")
        var        fulfillmentHumanized:           String? = null,
        @SerializedName("fulfillment_short_description")
        var        fulfillmentShortDescription:    String? = null,
        @SerializedName("fulfillment_method")
        var        fulfillmentMethod:              String? = null,
        @SerializedName("value_tag")
        var        valueTag:                       String? = null,
        @SerializedName("mobile_ticket_type")
        var        mobileTicketType:               String? = null,
        @SerializedName("mobile_ticket_only")
        var        mobileTicketOnly:               Boolean = false,
        @Deprecated("Use date")
        @SerializedName("on_date")
        var        onDate:                         String? = null,
        @Deprecated("Use date")
        @SerializedName("display_date")
        var        displayDate:                    String? = null,
        @Deprecated("Use date")
        @SerializedName("date")
        var        _date:                          String? = null,
        @SerializedName("expires_at")
        var        expiresAt:                      String? = null,
        @SerializedName("expires_at_formatted")
        var        expiresAtFormatted:             String? = null,
        @SerializedName("release_time")
        var        releaseTime:                    String? = null,
        @SerializedName("allows_red_velvet_hold?")
        var        allowsRedVelvetHold:            Boolean = false,
        @SerializedName("closed?")
        var        closed:                         Boolean = false,
        @SerializedName("giftable?")
        var        giftable:                       Boolean = false,
        @SerializedName("admission_type")
        var        admissionType:                  String? = null,
        @SerializedName("min_our_price")
        var        minOurPrice:                    Float = 0.0f,
        @SerializedName("day_of_week")
        var        dayOfWeek:                      String? = null,
        @SerializedName("local_show_time")
        var        localShowTime:                  String? = null,
        @SerializedName("ttg_delivery_method_enum")
        var        ttgDeliveryMethodEnum:          String? = null,
        @SerializedName("ttg_delivery_method_id")
        var        ttgDeliveryMethodId:            Int = 0,
        @SerializedName("ttg_provider_name")
        var        ttgProviderName:                String? = null,
        @SerializedName("ttg_provider_platform_enum")
        var        ttgProviderPlatformEnum:        String? = null,
        var        daypart:                        String? = null,
        var        agency:                         Agency? = null,
        @Embedded
        var        lotteries:                      List<Lottery> = emptyList(),
        @Link
        var        event:                          HALLink? = null,
        @Link
        var        inventories:                    HALLink? = null,
        @Link
        var        self:                           HALLink? = null,
        var        offers:                         List<Offer> = emptyList()
) : Comparable<Show>, Parcelable {

    // Copies only the listed GraphQL fields, and the rest keep their defaults. So
    // sortByDateAndTime stays null, and such shows sort ahead of dated ones in compareTo. A null
    // id becomes 0, onDate is written with the yyyy-MM-dd pattern in the US locale, and a null
    // offer list gives an empty one.
    constructor(result: RushShowResult, eventId: Int) : this(
            id = result.id ?: 0,
            eventId = eventId,
            fuzzyTime = result.fuzzyTime,
            calendarDateAndTime = result.calendarDateAndTime,
            onDate = result.onDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) },
            admissionType = result.admissionType,
            // the price may arrive as a string; anything else counts as 0
            minOurPrice = (result.minOurPrice as? String)?.toFloatOrNull() ?: 0.0f,
            dayOfWeek = result.dayOfWeek,
            localShowTime = result.localShowTime,
            daypart = result.daypart,
            offers = result.offers?.map { Offer(it.fragments.offerResult) } ?: emptyList()
    )

    // Sets only dateAndTime, so a null time yields a show with every field at its default.
    constructor(time: OtherListing.AvailableDatesAndTime?) : this(
            dateAndTime = time?.dateAndTime
    )

    // Parcelable, as the older screens put shows in intents and arguments: written as its
    // JSON (JsonHelper.writeToParcel), which keeps every field, links included.
    override fun writeToParcel(parcel: Parcel, flags: Int) = JsonHelper.writeToParcel(this, parcel)

    // 0 declares no special objects, such as file descriptors, in the parcel.
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Show> {
            // Reads back the JSON written by writeToParcel, so both sides must use the same
            // JsonHelper format, and a field absent from that JSON keeps its default.
            override fun createFromParcel(parcel: Parcel) = JsonHelper.readFromParcel(parcel, Show::class.java)

            // Slots start null and are filled by the caller.
            override fun newArray(size: Int) = arrayOfNulls<Show>(size)
        }


        /**
         * Builds a sold-out voucher show with fixed text, price ranges and links. id and eventId
         * come from two separate Random draws in the range 0 to Integer.MAX_VALUE - 1, so two
         * mocks almost never compare equal under the data-class equals.
         */
        fun createMockShow(): Show {
            val randomId = Random().nextInt(Integer.MAX_VALUE)
            val dateTime = listOf<String>("Now Through Sun, Nov. 27")
            // expiresAt gets the current time in the ISO millisecond format, independent of the
            // fixed onDate string passed below.
            val onDate = DateUtil.instance.isoMillisFormat().format(Date())
            val calendarDates = listOf<String>("2016-11-27")
            val ranId = Random().nextInt(Integer.MAX_VALUE)
            val inventories = HALLink("https://www.showtickets.example/shows/1229016/inventories")
            val event = HALLink("https://www.showtickets.example/events/portland-or/donate-to-riverside-food-pantry")
            val self = HALLink("https://www.showtickets.example/shows/1229016")

            return Show(id = randomId,
                    dateAndTime = "Now Through Sun, Nov. 27",
                    soldOut = true,
                    fulfillmentInstructions = "This is a charitable donation. You are donating to Riverside Food Pantry, an approved 501 c 3 charitable organization (tax ID: 00-0000000). Event tickets are not included and no goods or services were provided by Riverside Food Pantry in return for this contribution. Consult your tax advisor for information about deductibility. You don't need to do anything with your voucher, but it can serve as a receipt for your donation.",
                    fulfillmentShortDescription = "Your eticket will be emailed to you.",
                    onDate = "2016-11-27",
                    expiresAt = onDate,
                    timeNote = "Now Through Sun, Nov. 27",
                    fuzzyTime = "2016-11-27T00:00:00-08:00",
                    fullPriceRange = "n/a",
                    ourPriceRange = "n/a",
                    eventId = ranId,
                    sortByDateAndTime = "2016-11-27T00:00:00-08:00",
                    calendarDates = calendarDates,
                    dateAndTimeNote = dateTime,
                    fulfillmentHumanized = "Voucher",
                    event = event,
                    inventories = inventories,
                    self = self
            )
        }
    }

    // Each link getter returns null when its HALLink is absent, otherwise that link's href as it
    // stands.
    val eventLink:            String?
        get() = event?.href

    val inventoriesLink : String?
        get() = inventories?.href

    val selfLink : String?
        get() = self?.href

    // first of onDate, displayDate and _date that is set
    val date : String?
        get() = onDate ?: displayDate ?: _date


    // Exact, case-sensitive match, and a null fulfillmentMethod gives false.
    val isDigitalLine: Boolean get() {
        return fulfillmentMethod == "digital_line"
    }

    // True only when the embedded lotteries list has at least one entry, so the default empty list
    // gives false.
    val isLottery: Boolean get() {
        return lotteries.isNotEmpty()
    }

    // Needs both the fulfillment method match and a non-blank mobileTicketType, so a blank or null
    // type gives false.
    fun isMlbTicket() : Boolean {
        return fulfillmentMethod == "tickets_dot_com" && mobileTicketType.isNotNullOrBlank()
    }


    /* Show compare */
    override fun compareTo(other:Show) : Int {
        // ret stays 0 when both timestamps are equal or either fails to parse, so a 0 result does
        // not imply equals() is true, since the data class compares every property.
        var ret = 0
        try {

            // Shows without a sort date are ordered before those with one
            if ( other.sortByDateAndTime.isNullOrBlank() ) return if ( sortByDateAndTime.isNullOrBlank() ) 0 else 1
            if ( sortByDateAndTime.isNullOrBlank() )  return -1

            // A new formatter per call keeps formatter state from being shared between
            // comparisons.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
            // current is the other show's time in epoch milliseconds and mid is this show's. For
            // example, mid 7,200,000 and current 3,600,000 give 1, placing this show after the
            // other.
            val current    = dateFormat.parse(other.sortByDateAndTime).time
            val mid        = dateFormat.parse(this.sortByDateAndTime).time
            // Comparing with > and < instead of subtracting keeps the Long difference from being
            // narrowed into an Int result.
            if (mid > current)     ret = 1
            else if (mid < current)     ret = -1
        } catch (ex:ParseException) {
            // The error is only logged, and the comparison then reports the two shows as equal.
            Log.e(Show::class.java.name, "Error parsing dates for comparison", ex)
        }
        return ret
    }

}
