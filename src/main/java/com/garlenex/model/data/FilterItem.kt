package com.garlenex.model.data

import com.garlenex.util.isNotNullOrBlank
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * This represents what the user has filtered by.
 */
data class FilterItem(
        var fromDate: String? = null,
        var toDate: String? = null,
        var datePresetFilter: String? = null,
        var query: String? = null
) {

    companion object {
        /**
         * Dates are expected as year-month-day strings such as 2019-11-06.
         */
        private val YEAR_MONTH_DAY_FORMATTER = SimpleDateFormat("y-MM-dd", Locale.US)
        private val MONTH_DAY_YEAR_FORMATTER = SimpleDateFormat("LLL d, y", Locale.getDefault())
    }

    /**
     * A date range counts as one filter; query and the preset are not counted.
     */
    fun getNumberOfFiltersApplied() : Int
            = if (fromDate.isNotNullOrBlank() || toDate.isNotNullOrBlank()) { 1 } else { 0 }

    /**
     * Throws ParseException when a set date does not match year-month-day.
     */
    @Throws(ParseException::class)
    fun getReadableDateRange() : String? {
        if (fromDate == null || toDate == null) return null

        // Get today's date in the year-month-day format.
        val today = Calendar.getInstance().time
        val todayYmdStr = YEAR_MONTH_DAY_FORMATTER.format(today)

        // If we filtered on today...
        if (this.fromDate == toDate && this.fromDate == todayYmdStr) {
            return "Today"
        }

        // If we filtered on one day (only)...
        if (this.fromDate == toDate) {
            val dt = Calendar.getInstance()
            dt.time = YEAR_MONTH_DAY_FORMATTER.parse(fromDate!!)!!
            return MONTH_DAY_YEAR_FORMATTER.format(dt.time)
        }

        // Else if we are selecting a range of days...
        val dateFromCal = Calendar.getInstance()
        val dateToCal = Calendar.getInstance()
        dateFromCal.time = YEAR_MONTH_DAY_FORMATTER.parse(fromDate!!)!!
        dateToCal.time = YEAR_MONTH_DAY_FORMATTER.parse(toDate!!)!!

        // If our selected date range falls within the same month...
        val isSameMonth = dateFromCal.get(Calendar.MONTH) == dateToCal.get(Calendar.MONTH)
        // The year check keeps Nov 2019 and Nov 2020 from being joined as one month.
        val isSameYear = dateFromCal.get(Calendar.YEAR) == dateToCal.get(Calendar.YEAR)

        if (isSameMonth && isSameYear) {

            // The abbreviated month name is shown once, for example:
            //   Nov 6 - 8, 2019
            val monthFromName = SimpleDateFormat("LLL", Locale.getDefault()).format(dateFromCal.time)
            val dayFrom = dateFromCal.get(Calendar.DAY_OF_MONTH)
            val yearFrom = dateFromCal.get(Calendar.YEAR)
            val dayTo = dateToCal.get(Calendar.DAY_OF_MONTH)

            return "$monthFromName $dayFrom - $dayTo, $yearFrom"
        }

        // Else if different months...
        val dateFromStr = MONTH_DAY_YEAR_FORMATTER.format(dateFromCal.time)
        val dateToStr = MONTH_DAY_YEAR_FORMATTER.format(dateToCal.time)
        return "$dateFromStr - $dateToStr"
    }
}
