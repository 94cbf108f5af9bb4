/*
 * Holds the date range and preset filter for a listings search and pushes them to an attached
 * View. The constructor's dates default to now, and restoreState can replace them from a Bundle.
 * attachView then clamps the range to today onward and shows the calendar. applyFilter fills in
 * ranges for the presets, and onDateSelected reacts to taps in the calendar picker. The companion
 * computes preset ranges and formats dates with the ISO format DateUtil supplies.
 */
package com.garlenex.ui.listings.search

import android.os.Bundle
import com.garlenex.util.DateUtil
import com.squareup.timessquare.CalendarPickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DatePickerPresenter(
    startDate: Date?,
    endDate: Date?
) : CalendarPickerView.OnDateSelectedListener {

    /**
     * Callbacks the presenter drives; every call goes through the nullable view, so calls made
     * while detached are dropped.
     */
    interface View {
        fun showFilter(type: DateFilter)
        fun showCustomRange(startDate: Date?, endDate: Date?)
        fun showCalendar(startRange: Date, maxDate: Date, startDate: Date, endDate: Date)
        fun showDateRange(startDate: Date, endDate: Date? = null)
        fun refresh()
    }

    private val startDateKey = "startDate"
    private val endDateKey = "endDate"
    private val selectedDateButtonPresetKey = "selectedDateButtonPreset"

    // up to 2 years in the future
    val maxDate: Date = Calendar.getInstance().apply { add(Calendar.YEAR, 2) }.time
    /**
     * Written by saveState and read back by restoreState, whose cast needs this key present.
     */
    private var dateFilter = DateFilter.ALL
    private var startDate: Date = startDate ?: Calendar.getInstance().time
    /**
     * With no end date the range collapses to the single start day.
     */
    private var endDate: Date = endDate ?: this.startDate
    private var view: View? = null



    /**
     * Stores the dates passed in as arguments, not this presenter's startDate and endDate, along
     * with the current filter; a null bundle writes nothing.
     */
    fun saveState(outState: Bundle?, startDate: Date?, endDate: Date?) {
        outState?.putSerializable(startDateKey, startDate)
        outState?.putSerializable(endDateKey, endDate)
        outState?.putSerializable(selectedDateButtonPresetKey, dateFilter)
    }

    /**
     * A null bundle keeps the constructor's values; a missing date key falls back to now, and a
     * missing end falls back to the restored start.
     */
    fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            // The filter cast is non-null, so a bundle that lacks its key throws.
            this.startDate = savedState.getSerializable(startDateKey) as Date? ?: Calendar.getInstance().time
            this.endDate = savedState.getSerializable(endDateKey) as Date? ?: this.startDate
            dateFilter = savedState.getSerializable(selectedDateButtonPresetKey) as DateFilter
        }
    }

    /**
     * Shows the filter, then clamps the dates, then shows the calendar; for example a saved range
     * from three days ago to yesterday becomes now to now.
     */
    fun attachView(view: View?) {
        this.view = view
        this.view?.showFilter(dateFilter)

        val startRange = Calendar.getInstance().time

        if (startDate.time < startRange.time) {
            startDate = startRange
        }

        if (endDate.time < startDate.time) {
            endDate = startDate
        }

        this.view?.showCalendar(startRange, maxDate, startDate, endDate)
        this.view?.refresh()

    }

    fun detachView() {
        this.view = null
    }


    /**
     * ALL and CUSTOM only record the filter and update the filter display, leaving the stored
     * dates as they were.
     */
    fun applyFilter(type: DateFilter) {
        dateFilter = type
        view?.showFilter(type)

        when (type) {
            DateFilter.TODAY -> {
                startDate = Calendar.getInstance().time
                endDate = startDate
                // The end date is omitted, so the view gets its default null end.
                view?.showDateRange(startDate)
            }

            DateFilter.THIS_WEEKEND, DateFilter.NEXT_SEVEN_DAYS -> {
                getDateRange(type).let {
                    startDate = it.first.time
                    endDate = it.second.time
                    view?.showDateRange(startDate, endDate)
                }
            }

            else -> {}
        }
    }


    /**
     * Only the view is cleared; the stored dates and filter keep their values.
     */
    fun clearDates() {
        view?.showCustomRange(null, null)
    }


    /**
     * The view is shown ALL and refreshed, while the stored filter that saveState writes becomes
     * CUSTOM; the tapped date itself is not stored.
     */
    override fun onDateSelected(date: Date?) {
        view?.showFilter(DateFilter.ALL)
        view?.refresh()

        dateFilter = DateFilter.CUSTOM

    }

    override fun onDateUnselected(date: Date?) {
        // do nothing
    }



    enum class DateFilter(private val title: String) {

        ALL("All Dates"),
        TODAY("Today"),
        THIS_WEEKEND("This Weekend"),
        NEXT_SEVEN_DAYS("Next 7 Days"),
        CUSTOM("Custom Range");
    }



    companion object {

        /**
         * Both calendars start at the current instant, so time of day is kept; types other than
         * the two range presets return now to now.
         */
        fun getDateRange(type: DateFilter): Pair<Calendar, Calendar> {
            val startCal = Calendar.getInstance()
            val endCal = Calendar.getInstance()

            when (type) {
                DateFilter.THIS_WEEKEND -> {
                    when {
                        // handle Sat and Sun
                        startCal[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY -> endCal.add(Calendar.DAY_OF_YEAR, 1)
                        // On Sunday the range is today only.
                        startCal[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY -> {}

                        // handle all weekdays: Friday through Sunday
                        else -> {
                            // Moves both calendars to Friday of the current Calendar week, then
                            // the end two days on, e.g. Wednesday gives Friday to Sunday.
                            startCal[Calendar.DAY_OF_WEEK] = Calendar.FRIDAY
                            endCal[Calendar.DAY_OF_WEEK] = Calendar.FRIDAY
                            endCal.add(Calendar.DAY_OF_YEAR, 2)
                        }
                    }
                }

                // Six days added makes seven days inclusive, e.g. Monday through the following
                // Sunday.
                DateFilter.NEXT_SEVEN_DAYS -> endCal.add(Calendar.DAY_OF_YEAR, 6)

                else -> {}
            }

            return Pair(startCal, endCal)
        }


        /**
         * Without a start both results are null even if an end is given; without an end the end
         * repeats the start string.
         */
        fun formatDateRange(startDate: Date?, endDate: Date?): Pair<String?, String?> {
            val format: SimpleDateFormat = DateUtil.instance.isoDateFormat()
            var start: String? = null
            var end: String? = null

            if (startDate != null) {
                start = format.format(startDate)
                end = if (endDate != null) format.format(endDate) else start
            }

            return Pair(start, end)
        }
    }

}
