/*
 * Shows a date-range picker popup whose logic sits in DatePickerPresenter, with this fragment
 * acting as its View. The presenter drives the screen through showCalendar, showDateRange,
 * showFilter and refresh. The fragment forwards preset taps, the Clear menu item and calendar
 * selections back to it. Start and end dates arrive as Calendar arguments and become Dates for the
 * presenter in onViewCreated, where saved state is restored before the view is attached. Save
 * reads the first and last selected days, hands them to the target fragment through
 * onActivityResult and then closes the popup.
 */
package com.garlenex.ui.listings.search

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.FontHelper
import com.garlenex.ui.custom.PopupFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isSw600Dp
import com.squareup.timessquare.CalendarCellView
import com.squareup.timessquare.CalendarPickerView
import com.squareup.timessquare.DefaultDayViewAdapter
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class DatePickerFragment : PopupFragment(R.layout.fragment_date_picker),
    DatePickerPresenter.View {

    companion object {
        /**
         * These keys name both the argument bundle entries and the result Intent extras, so the
         * caller reads the result under the same names it used to open the picker.
         */
        val fromDateKey = "fromDate"
        val toDateKey = "toDate"

        /**
         * Either date may be null; onViewCreated then gives the presenter a null Date, because
         * both the cast and .time are null-safe.
         */
        fun newInstance(fromDate: Calendar?, toDate: Calendar?): DatePickerFragment {
            val fragment = DatePickerFragment()
            val bundle = Bundle()
            bundle.putSerializable(fromDateKey, fromDate)
            bundle.putSerializable(toDateKey, toDate)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var presenter: DatePickerPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Screens of sw600dp or wider drop the toolbar and hide the quick preset layout. Narrower
        // screens title the toolbar, enable the options menu that holds Clear and add a back
        // button.
        if (isSw600Dp(context)) {
            hideToolbar()
            requireView().findViewById<FrameLayout>(R.id.quickLayout)?.visibility = View.GONE
        } else {
            toolbar?.title = getString(R.string.date_range)
            setHasOptionsMenu(true)
            addBackButtonToToolbar()
        }

        analytics.trackScreenView(activity, Analytics.datePickerScreen)

        // Preset buttons only hand the choice to the presenter; their highlighting is done in
        // showFilter.
        requireView().findViewById<TextView>(R.id.todayButton)?.setOnClickListener {
            presenter.applyFilter(DatePickerPresenter.DateFilter.TODAY)
        }

        requireView().findViewById<TextView>(R.id.thisWeekendButton)?.setOnClickListener {
            presenter.applyFilter(DatePickerPresenter.DateFilter.THIS_WEEKEND)
        }

        requireView().findViewById<TextView>(R.id.nextSevenDaysButton)?.setOnClickListener {
            presenter.applyFilter(DatePickerPresenter.DateFilter.NEXT_SEVEN_DAYS)
        }

        // Save takes the earliest and latest selected days, so with a single day selected both
        // values are that same day.
        requireView().findViewById<Button>(R.id.saveButton)?.setOnClickListener {
            val fromDate = requireView().findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.first()
            val toDate = requireView().findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.last()
            showCustomRange(fromDate, toDate)
        }

        // init
        presenter = DatePickerPresenter(
            (arguments?.getSerializable(fromDateKey) as? Calendar)?.time,
            (arguments?.getSerializable(toDateKey) as? Calendar)?.time
        )
        // restoreState runs before attachView, so saved state is loaded before the presenter is
        // attached to this view.
        presenter.restoreState(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current first and last selected days through the presenter, so restoreState
        // can read them back after recreation.
        presenter.saveState(
            outState,
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.first(),
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.last()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_filters, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Clear resets the range through the presenter and consumes the menu event.
            R.id.clear -> {
                presenter.clearDates()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun showCustomRange(fromDate: Date?, toDate: Date?) {
        // Without a target fragment nothing is delivered and the popup stays open. Otherwise the
        // range is returned as RESULT_OK under the two keys and the popup closes through a back
        // press.
        targetFragment?.let { target ->
            val intent = Intent().apply {
                putExtra(fromDateKey, fromDate)
                putExtra(toDateKey, toDate)
            }
            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            activity?.onBackPressed()
        }
    }

    override fun showFilter(preset: DatePickerPresenter.DateFilter) {
        // All three presets are unstyled first, so at most one is highlighted; a preset with no
        // button here leaves all three unselected.
        resetPresetButtons()
        when (preset) {
            DatePickerPresenter.DateFilter.TODAY -> view?.findViewById<TextView>(R.id.todayButton)
            DatePickerPresenter.DateFilter.NEXT_SEVEN_DAYS -> view?.findViewById<TextView>(R.id.nextSevenDaysButton)
            DatePickerPresenter.DateFilter.THIS_WEEKEND -> view?.findViewById<TextView>(R.id.thisWeekendButton)
            else -> null
        }?.let { button ->
            styleFilterButton(button, true)
        }
    }

    /**
     * A selected button gets white text on goldstar_blue; an unselected one gets goldstar_blue
     * text on a transparent background.
     */
    private fun styleFilterButton(button: TextView, isSelected: Boolean) {
        button.setTextColor(
            if (isSelected) {
                Color.WHITE
            } else {
                getColor(R.color.goldstar_blue)
            }
        )
        button.setBackgroundColor(
            if (isSelected) {
                getColor(R.color.goldstar_blue)
            } else {
                Color.TRANSPARENT
            }
        )
    }

    fun resetPresetButtons() {
        styleFilterButton(requireView().findViewById(R.id.todayButton), false)
        styleFilterButton(requireView().findViewById(R.id.nextSevenDaysButton), false)
        styleFilterButton(requireView().findViewById(R.id.thisWeekendButton), false)
    }

    override fun showCalendar(
        startLimit: Date,
        endLimit: Date,
        fromDate: Date,
        toDate: Date
    ) {
        view?.findViewById<CalendarPickerView>(R.id.calendarView)?.let { calendarPickerView ->
            with(calendarPickerView) {
                init(startLimit, endLimit)
                    ?.inMode(CalendarPickerView.SelectionMode.RANGE)
                    ?.withSelectedDates(listOf(fromDate, toDate))
            }
        }

        view?.findViewById<CalendarPickerView>(R.id.calendarView)?.setCustomDayView(
            CustomDayAdapter()
        )

        // The presenter is the date-selected listener, so every tap in the calendar goes to it and
        // not to this fragment.
        view?.findViewById<CalendarPickerView>(R.id.calendarView)?.setOnDateSelectedListener(
            presenter
        )

        // The bold title font loads asynchronously. The callback looks the calendar up again, so
        // if the view is gone by then, no typeface is applied.
        FontHelper.fetchFont(context, "name=Open Sans&weight=700") { typeface ->
            view?.findViewById<CalendarPickerView>(R.id.calendarView)
                ?.setTitleTypeface(typeface)
        }
    }

    override fun showDateRange(fromDate: Date, toDate: Date?) {
        // A null toDate means a single-day selection, so only fromDate is selected.
        if (toDate == null) {
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectDate(
                fromDate,
                true
            )
        } else {
            // When one day is already picked, or the new start falls before the current selection,
            // a day seven days before presenter.maxDate is selected first, ahead of the fromDate
            // and toDate selections below.
            if (hasSingleDateSelected() || isBeforeSelectedDate(fromDate)) {
                view?.findViewById<CalendarPickerView>(R.id.calendarView)?.let { calendarPickerView ->
                    with(calendarPickerView) {
                        // one week before the presenter's max date
                        val scrollToDate = presenter.maxDate
                        scrollToDate.time = scrollToDate.time - TimeUnit.DAYS.toMillis(7)
                        selectDate(scrollToDate)
                    }
                }
            }
            // fromDate is selected before toDate, and the view then scrolls back to fromDate so
            // the start of the range is visible.
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectDate(
                fromDate
            )
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectDate(
                toDate
            )
            view?.findViewById<CalendarPickerView>(R.id.calendarView)?.scrollToDate(
                fromDate
            )
        }
    }

    override fun refresh() {
        // The Save label uses the set_dates plural with the number of selected days, falling back
        // to a count of 1 when the calendar is missing.
        view?.findViewById<Button>(R.id.saveButton)?.let { saveButton ->
            saveButton.text = resources.getQuantityString(
                R.plurals.set_dates,
                view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.size ?: 1
            )
        }
    }

    private fun hasSingleDateSelected() =
        view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDates?.size == 1

    /**
     * Compares against the picker's selectedDate. With no view or no selection the fallback is 0L,
     * so any date after the epoch gives false; for example, 1,000 ms against 0 is false.
     */
    private fun isBeforeSelectedDate(date: Date) =
        (date.time < view?.findViewById<CalendarPickerView>(R.id.calendarView)?.selectedDate?.time ?: 0L)

    class CustomDayAdapter : DefaultDayViewAdapter() {
        // Sets the custom selector drawable as the cell's foreground when the cell is a
        // FrameLayout and pads it 4 dp on every side. With no context the padding is a raw 4
        // pixels.
        override fun makeCellView(cell: CalendarCellView?) {
            super.makeCellView(cell)
            (cell as? FrameLayout)?.foreground =
                cell?.context?.getDrawableCompat(R.drawable.custom_calendar_fg_selector)
            val padding = cell?.context?.dpToPx(4) ?: 4
            cell?.setPadding(padding, padding, padding, padding)
        }
    }
}
