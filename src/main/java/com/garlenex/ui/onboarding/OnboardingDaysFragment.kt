/*
 * First onboarding page, where the user picks days of the week from R.array.days, whose entry 0 is
 * an "all days" option. Selection state lives in OnboardingViewModel rather than in the rows, so
 * DaysAdapter reads it on every bind and changes it on every tap. Each newly selected row is
 * reported back to this fragment, which starts the parent's heart animation. For the first
 * selection only, the fragment also shows a message naming the day and tracks an analytics event.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.getColor
import java.util.Locale

class OnboardingDaysFragment : OnboardingChildFragment(R.layout.onboarding_fragment_days_of_week) {

    override val pageIndex: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pleaseElaborate: TextView = requireView().findViewById(R.id.heading_text)
        val text = pleaseElaborate.text
        val spannable = SpannableString(text)
        // As on the categories page, the heading must contain " and we'll" for this span range to
        // be valid.
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.foreground_secondary)),
            0,
            text.indexOf(" and we'll"),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.heading_text).text = spannable
        // The list is built once from resources, and only when a view model can be reached; it
        // does not observe any data.
        viewModel?.also { viewModel ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView2)?.let { recyclerView ->
                val options = resources.getStringArray(R.array.days).toList()
                recyclerView.adapter = DaysAdapter(options, viewModel, this)
            }
        }
    }

    private var notificationMessageDisplayed: Boolean = false

    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        persistSelectedDayMessage(position)
    }

    private fun persistSelectedDayMessage(position: Int) {
        if (notificationMessageDisplayed) return
        notificationMessageDisplayed = true
        parentOnboarding?.apply {
            // Position indexes the same array the adapter shows, so 0 is the all-days entry and
            // only that label is lowercased to fit the sentence; position 3, for example, keeps
            // its label as written.
            var day = resources.getStringArray(R.array.days)[position]
            if (position == 0) {
                day = day.lowercase(Locale.getDefault())
            }
            showMessage(HtmlCompat.fromHtml2(getString(R.string.you_have_selected_day_of_week, day)))
        }
        analytics.trackCheckoutEvent(Analytics.userStarredDayOfWeekEvent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A nested class rather than an inner one, so it gets the view model and the listener as
     * arguments.
     */
    class DaysAdapter(
        items: List<String>,
        private val viewModel: OnboardingViewModel,
        private val listener: OnItemClickListener
    ) : OnboardingAdapter<String>(items) {
        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            val item = items[position]
            // Shifts past the all-days row: position 1 maps to day index 0, and position 3 maps to
            // day index 2.
            val dayIndex = toDayIndex(position)  // Since "All Days" is at index 0
            holder.itemView.findViewById<TextView>(R.id.item_label).text = item

            // Determine selection state
            val isSelected =
                if (position == 0) {
                    viewModel.isAllDaysSelected
                } else {
                    viewModel.isDaySelected(dayIndex)
                }
            updateSelection(
                isSelected,
                holder.itemView.findViewById(R.id.heart),
                holder.itemView
            )

            // Handle click events
            holder.itemView.setOnClickListener {
                // The all-days row acts as a switch: if every day is selected it clears them all,
                // otherwise it selects them all. Every row's state may change, so the whole list
                // is rebound.
                if (position == 0) { // "All Days" option clicked
                    if (viewModel.isAllDaysSelected) viewModel.clearDayOfWeek()
                    else {
                        viewModel.selectAllDays()
                        listener.onItemClick(it, position)
                    }
                    // Update all items to reflect "All Days" selection state
                    notifyDataSetChanged()
                } else { // Regular day selection
                    // Captured before the change so that row 0 is also refreshed when all-days
                    // turns on or off, for example after adding the last missing day or removing
                    // one day from a full set.
                    val toggleAll = viewModel.isAllDaysSelected
                    if (viewModel.isDaySelected(dayIndex)) {
                        viewModel.removeDayOfWeek(dayIndex)
                    } else {
                        viewModel.addDayOfWeek(dayIndex)
                        listener.onItemClick(it, position)
                    }
                    // Only update the specific day's UI and the "All Days" item
                    notifyItemChanged(position)
                    if (viewModel.isAllDaysSelected != toggleAll) {
                        notifyItemChanged(0)
                    }
                }
            }
            // Removes any click handler left on the heart so the icon runs no action of its own.
            holder.itemView.findViewById<StarringImageView>(R.id.heart)
                .setOnClickListener(
                    null
                )
        }

        private fun toDayIndex(position: Int): Int {
            return position - 1
        }
    }
}
