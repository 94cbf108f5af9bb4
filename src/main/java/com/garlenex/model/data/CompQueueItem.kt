/*
 * Models the rows of a comp queue list in one sealed hierarchy: top and middle headers, date
 * headers, upcoming offers and queued offers. Items sort through compareTo on their showDate
 * strings, parsed with the shared year-month-day formatter. As a result, each date header lands
 * just before the offers of its day and undated items go last. Date headers and offer items are
 * Parcelable: they write only the show date or the CompOffer and rebuild everything else when read
 * back.
 */
package com.garlenex.model.data

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.garlenex.model.rest.bean.CompOffer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

sealed class CompQueueItem : Comparable<CompQueueItem> {
    class TopHeaderCompQueueItem : CompQueueItem()
    class MiddleHeaderCompQueueItem : CompQueueItem()
    data class DateHeaderCompQueueItem(val showDate: String? = null) : CompQueueItem(), Parcelable {
        /**
         * Computed once at construction against the current clock. A show 3 days ahead yields its
         * weekday name, and one 10 days ahead yields the month name followed by the day number.
         */
        val date = when {
            showDate != null -> try {
                val day = YEAR_MONTH_DAY_FORMATTER.parse(showDate)
                val showDay = Calendar.getInstance().apply { time = day }
                val today = Calendar.getInstance()
                val difference = TimeUnit.DAYS.toMillis(7)
                // The parsed day is at midnight while today holds the current time. A show dated
                // today therefore gives a negative difference and takes the month-and-day label.
                val timeDifference = showDay.timeInMillis - today.timeInMillis
                if (0 <= timeDifference && difference >= timeDifference) {
                    showDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
                } else {
                    String.format(Locale.US, "%s %d",
                            showDay.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US),
                            showDay[Calendar.DAY_OF_MONTH])
                }
            } catch (pe: ParseException) {
                Log.e(this.javaClass.simpleName, "Error parsing date", pe)
                // An unparseable showDate leaves the label null instead of failing construction.
                null
            }
            else -> null
        }

        /**
         * Reads back the single string written by writeToParcel; the label is recomputed on the
         * receiving side.
         */
        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(showDate)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<DateHeaderCompQueueItem> {
            override fun createFromParcel(parcel: Parcel) = DateHeaderCompQueueItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DateHeaderCompQueueItem>(size)
        }
    }

    enum class ItemViewType {
        HEADER, QUEUED, COMPS_FULL, DATE, NORMAL
    }

    open class UpcomingCompQueueItem(val compOffer: CompOffer? = null) : CompQueueItem(), Parcelable {
        val showDate = compOffer?.showDate

        constructor(parcel: Parcel) : this(parcel.readParcelable<CompOffer>(CompOffer::class.java.classLoader))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(compOffer, flags)
        }

        override fun describeContents() = 0

        /**
         * Any UpcomingCompQueueItem subtype matches, so a queued item and an upcoming item
         * wrapping equal offers are equal. hashCode uses only compOffer, which also decides
         * showDate.
         */
        override fun equals(other: Any?) = other is UpcomingCompQueueItem && compOffer == other.compOffer &&
                showDate == other.showDate

        override fun hashCode() = compOffer?.hashCode() ?: 0

        companion object CREATOR : Parcelable.Creator<UpcomingCompQueueItem> {
            override fun createFromParcel(parcel: Parcel) = UpcomingCompQueueItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<UpcomingCompQueueItem>(size)
        }
    }

    /**
     * Reuses the parent's writeToParcel; its own CREATOR rebuilds the queued subtype rather than
     * the parent.
     */
    class QueuedCompQueueItem(compOffer: CompOffer? = null) : UpcomingCompQueueItem(compOffer) {
        constructor(parcel: Parcel) : this(parcel.readParcelable<CompOffer>(CompOffer::class.java.classLoader))

        companion object CREATOR : Parcelable.Creator<QueuedCompQueueItem> {
            override fun createFromParcel(parcel: Parcel) = QueuedCompQueueItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<QueuedCompQueueItem>(size)
        }
    }

    /**
     * Only date headers and offer items carry a date, so top and middle headers compare as
     * undated.
     */
    override fun compareTo(other: CompQueueItem): Int {
        val date1 = when (this) {
            is UpcomingCompQueueItem -> showDate
            is DateHeaderCompQueueItem -> showDate
            else -> null
        }
        val date2 = when (other) {
            is UpcomingCompQueueItem -> other.showDate
            is DateHeaderCompQueueItem -> other.showDate
            else -> null
        }
        return when {
            // Items without a date sort after dated items; two items without a date compare as
            // equal.
            date1.isNullOrBlank() && date2.isNullOrBlank() -> 0
            date1.isNullOrBlank() -> 1
            date2.isNullOrBlank() -> -1
            else -> try {
                val day1 = YEAR_MONTH_DAY_FORMATTER.parse(date1)
                val day2 = YEAR_MONTH_DAY_FORMATTER.parse(date2)
                when {
                    day1.time < day2.time -> -1
                    day1.time > day2.time -> 1
                    // On the same day a date header sorts before offers, which puts each header
                    // directly above its rows.
                    this is DateHeaderCompQueueItem && other !is DateHeaderCompQueueItem -> -1
                    this !is DateHeaderCompQueueItem && other is DateHeaderCompQueueItem -> 1
                    else -> 0
                }
            } catch (pe: ParseException) {
                Log.e(this.javaClass.simpleName, "Error parsing date", pe)
                // Unparseable dates sort after parseable ones and compare as equal to each other.
                val bad1 = isUnparseable(date1)
                val bad2 = isUnparseable(date2)
                when {
                    bad1 && bad2 -> 0
                    bad1 -> 1
                    else -> -1
                }
            }
        }
    }

    companion object {
        /**
         * Both the date label and the ordering parse showDate with this one formatter.
         */
        private val YEAR_MONTH_DAY_FORMATTER = SimpleDateFormat("y-MM-dd", Locale.US)

        /**
         * Only reached after the blank checks in compareTo, so date is non-null here.
         */
        private fun isUnparseable(date: String?) = try {
            YEAR_MONTH_DAY_FORMATTER.parse(date)
            false
        } catch (pe: ParseException) {
            true
        }
    }
}
