/*
 * Shows a MaterialCalendar range picker in R.id.container with close, clear and confirm buttons
 * and a text of the chosen dates. newInstance puts the allowed start and end millis and an
 * optional theme into arguments and seeds dateSelector. The calendar is built on that same
 * selector, so picks made in it land in dateSelector directly. Each selection change calls
 * updateViews, which enables confirm only for a complete range and refreshes the text. Confirm
 * hands the selection to the listener given to setSelectionListener, then calls dismiss.
 */
package com.google.android.material.datepicker

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.clearTime
import com.garlenex.util.hasChildFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone

class CalendarDialogFragment : GoldstarBaseFragment(R.layout.fragment_calendar_dialog) {

    override val isAdjustForKeyboard: Boolean
        get() = fullscreen

    companion object {
        private const val startKey = "start"
        private const val endKey = "end"
        private const val overrideThemeResKey = "overrideThemeRes"

        private fun onCloseClicked(fragment: CalendarDialogFragment, view: View) = with(fragment) {
            dismiss()
        }

        /**
         * Both ends become null, and the months RecyclerView, found by the library's id, is
         * redrawn through notifyDataSetChanged so that cells painted for the old range are drawn
         * again.
         */
        private fun onClearClicked(fragment: CalendarDialogFragment, view: View) = with(fragment) {
            dateSelector.setSelection(Pair<Long, Long>(null, null))
            calendar?.let {
                (it.view?.findViewById<RecyclerView>(R.id.mtrl_calendar_months)?.adapter as? RecyclerView.Adapter<*>)?.also {
                    it.notifyDataSetChanged()
                }
            }
            updateViews()
        }

        private fun onConfirmClicked(fragment: CalendarDialogFragment, view: View) = with(fragment) {
            // With no listener set, confirm only dismisses.
            selectionListener?.invoke(dateSelector.selection)
            dismiss()
        }

        /**
         * The seed selection goes into dateSelector, a plain field, not into arguments; only
         * start, end and theme are kept in the Bundle.
         */
        fun newInstance(
                start: Long,
                end: Long,
                @StyleRes overrideThemeRes: Int,
                currenDateSelection: Pair<Long, Long>?): CalendarDialogFragment {
            return CalendarDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong(startKey, start)
                    putLong(endKey, end)
                    putInt(overrideThemeResKey, overrideThemeRes)
                }
                if (currenDateSelection != null) {
                    dateSelector.setSelection(currenDateSelection)
                }
            }
        }
    }

    private var fullscreen: Boolean = false

    /**
     * requireArguments throws on an instance that was not made through newInstance.
     */
    val startMillis: Long
        get() = requireArguments().getLong(startKey)

    val endMillis: Long
        get() = requireArguments().getLong(endKey)

    val overrideThemeRes: Int
        get() = requireArguments().getInt(overrideThemeResKey)

    /**
     * The selection, the enabled state of confirm and the date text all come from this one
     * selector.
     */
    val dateSelector: RangeDateSelector = RangeDateSelector()

    private var calendar: MaterialCalendar<Pair<Long, Long>>? = null

    private var selectionListener: ((selection: Pair<Long, Long>) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton?>(R.id.closeButton)?.setOnClickListener { onCloseClicked(this, it) }
        requireView().findViewById<Button?>(R.id.clearButton)?.setOnClickListener { onClearClicked(this, it) }
        requireView().findViewById<Button?>(R.id.confirmButton)?.setOnClickListener { onConfirmClicked(this, it) }
        // A calendar restored by the child fragment manager has its picks copied and is replaced by one sharing dateSelector.
        @Suppress("UNCHECKED_CAST")
        val restored = childFragmentManager.findFragmentById(R.id.container) as? MaterialCalendar<Pair<Long, Long>>
        restored?.dateSelector?.selection?.let { dateSelector.setSelection(it) }
        // A new calendar is built when one was restored, so that it uses dateSelector again, or
        // when hasChildFragment reports the container empty; commitNow attaches it before the
        // listener is added.
        if (restored != null || !hasChildFragment(R.id.container)) {
            val calendar = createCalendar()
            childFragmentManager.beginTransaction()
                .replace(R.id.container, calendar)
                .commitNow()
            // createCalendar has just stored the instance it built in this.calendar, so the
            // listener goes on the committed calendar.
            this.calendar?.also { picker ->
                picker.addOnSelectionChangedListener(object : OnSelectionChangedListener<Pair<Long, Long>>() {
                    override fun onSelectionChanged(selection: Pair<Long, Long>) {
                        updateViews()
                    }
                })
            }
            updateViews()
        }
    }

    fun setSelectionListener(block: ((selection: Pair<Long, Long>) -> Unit)?) {
        this.selectionListener = block
    }

    /**
     * Each view that is not found is skipped, so a call before the view exists changes nothing.
     */
    fun updateViews() {
        view?.findViewById<Button?>(R.id.confirmButton)?.also {
            it.isEnabled = dateSelector.isSelectionComplete()
        }
        view?.findViewById<TextView?>(R.id.selectedDatesText)?.also {
            it.text = getDateRangeText()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun createCalendar(): MaterialCalendar<Pair<Long, Long>> {
        // A theme of 0 means no override, and the selector's default theme is used instead.
        val theme = when {
            overrideThemeRes != 0 -> overrideThemeRes
            else -> dateSelector.getDefaultThemeResId(requireContext())
        }
        // Days before today are invalid under DateValidatorPointForward.now(), and start and end
        // bound the range of months the calendar shows.
        val constraints = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.now())
            .setStart(startMillis)
            .setEnd(endMillis)
            // material 1.9's build() no longer defaults the month shown (the date picker sets it)
            .setOpenAt(startMillis)
            .build()
        return MaterialCalendar.newInstance(dateSelector, theme, constraints).also {
            this.calendar = it
        }
    }

    private fun getDateRangeText(): String {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val startDateMillis = dateSelector.selection.first
        val endDateMillis = dateSelector.selection.second

        // With only a start, one date is shown; with both ends, for example two MEDIUM dates
        // joined as "start - end"; with neither, or with only an end, the select_dates string is
        // shown.
        return when {
            startDateMillis != null && endDateMillis == null -> {
                // clearTime runs while the calendar is in UTC, the zone that the picker's day
                // values use, before the zone is switched and the instant is formatted.
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.setTimeInMillis(startDateMillis)
                calendar.clearTime()
                calendar.setTimeZone(TimeZone.getDefault())
                val date = dateFormat.format(calendar.getTime())
                date
            }
            startDateMillis != null && endDateMillis != null -> {
                val startCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                startCalendar.setTimeInMillis(startDateMillis)
                startCalendar.clearTime()
                startCalendar.setTimeZone(TimeZone.getDefault())

                val endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                endCalendar.setTimeInMillis(endDateMillis)
                endCalendar.clearTime()
                endCalendar.setTimeZone(TimeZone.getDefault())
                val start = dateFormat.format(startCalendar.getTime())
                val end = dateFormat.format(endCalendar.getTime())

                "$start - $end"
            }
            else -> getString(R.string.select_dates)
        }
    }
}
