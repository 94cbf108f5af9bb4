/*
 * Shows the onboarding page with index 2, where the user picks venues from a suggested list. When
 * the view is created, the header text is tinted up to " and we'll". The fragment then observes
 * the view model's suggested venues and installs a new VenuesAdapter for each non-null list. The
 * adapter binds each row and handles row taps: guests select locally, while signed-in users toggle
 * a star. Rows that become selected are reported to onItemClick, which sends the analytics event
 * once per fragment instance. Views looked up by id are cached in a map that is emptied when the
 * view is destroyed.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.SuggestedVenueItem
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.getColor
import com.garlenex.util.isNotNullOrBlank

class OnboardingVenuesFragment : OnboardingChildFragment(R.layout.fragment_onboarding_venues) {

    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        // The flag is set on the first click and never reset, so later clicks only reach the
        // parent handler.
        if (!analyticsSent) {
            analyticsSent = !analyticsSent
            analytics.trackCheckoutEvent(Analytics.userStarredSuggestedVenuesEvent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Color the header text up to " and we'll"
        val textToColor = (findCachedView(R.id.headerText) as TextView).text
        val span = SpannableString(textToColor)
        val spanColor = ForegroundColorSpan(getColor(R.color.grey_1))
        // The span runs from index 0 up to, but not including, the first " and we'll". For "Pick
        // places and we'll help", only "Pick places" turns gray.
        span.setSpan(spanColor, 0, textToColor.indexOf(" and we'll"), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        (findCachedView(R.id.headerText) as TextView).text = span

        // Null emissions are ignored. Each list replaces the whole adapter rather than updating
        // the existing one.
        viewModel?.suggestedVenues?.observe(viewLifecycleOwner, Observer { venues ->
            venues?.let {
                findCachedView(R.id.venuesList)?.let { recyclerView ->
                    (recyclerView as RecyclerView).adapter = VenuesAdapter(venues, this)
                }
            }
        })
    }

    override val pageIndex: Int
        get() = 2

    /**
     * The keys are view ids, and the values belong to the current view hierarchy. They must be
     * dropped when that hierarchy is destroyed, which onDestroyView does through clearViewCache.
     */
    val cachedViews = mutableMapOf<Int, View>()

    /**
     * On a cache miss, the view is looked up in the fragment's root view. A lookup that finds
     * nothing, or that runs when there is no view, returns null and caches nothing.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = cachedViews[id]
        if (cachedView == null) {
            cachedView = view?.findViewById(id)
            if (cachedView != null) {
                cachedViews[id] = cachedView
            }
        }
        return cachedView
    }

    private var analyticsSent = false

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }

    inner class VenuesAdapter(venues: List<SuggestedVenueItem>,
                              val clickListener: OnItemClickListener)
        : OnboardingAdapter<SuggestedVenueItem>(venues) {
        override fun onBindViewHolder(holder: GenericViewHolder, i: Int) {
            val selectedItem = items[i]
            holder.itemView.findViewById<TextView>(R.id.venueName).text = selectedItem.venue?.name
            holder.itemView.findViewById<TextView>(R.id.neighborhood).visibility = View.VISIBLE
            // Rows are recycled, so this branch sets visibility both ways. Without it, a
            // neighborhood hidden for one venue would stay hidden for the next venue bound to that
            // row.
            if (isNotNullOrBlank(selectedItem.venue?.neighborhood)) {
                holder.itemView.findViewById<TextView>(R.id.neighborhood).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.neighborhood).text = selectedItem.venue?.neighborhood
            } else {
                holder.itemView.findViewById<TextView>(R.id.neighborhood).visibility = View.GONE
            }

            holder.itemView.findViewById<StarringImageView>(R.id.heart)
                .bindStar(selectedItem.venue, 0, selectedItem.star)
            // On bind, guests' selection comes from the stored isSelected flag; otherwise from
            // whether a star exists.
            val isSelected = if (viewModel?.isGuest == true) selectedItem.isSelected else selectedItem.star != null
            updateSelection(isSelected,
                            holder.itemView.findViewById(R.id.heart),
                            holder.itemView)

            holder.itemView.setOnClickListener {
                // Guests select locally; signed-in users star the venue
                if (viewModel?.isGuest == true) {
                    // The item's own flag is flipped and the view model is told, and the row is
                    // redrawn immediately. No star request is made.
                    selectedItem.isSelected = !selectedItem.isSelected
                    viewModel?.setVenueSelected(selectedItem, selectedItem.isSelected)
                    updateSelection(selectedItem.isSelected,
                                    holder.itemView.findViewById(R.id.heart),
                                    holder.itemView)
                    if (selectedItem.isSelected) {
                        clickListener.onItemClick(holder.itemView, i)
                    }
                } else {
                    // Here the selection flips and the star is stored only when toggleStar calls
                    // back. A row that becomes deselected is not reported to clickListener.
                    holder.itemView.findViewById<StarringImageView>(R.id.heart)
                        ?.starringHelper?.toggleStar(it.context) { star ->
                            selectedItem.isSelected = !selectedItem.isSelected
                            selectedItem.star = star
                            updateSelection(selectedItem.isSelected,
                                            holder.itemView.findViewById(R.id.heart),
                                            holder.itemView)
                            if (selectedItem.isSelected) {
                                clickListener.onItemClick(holder.itemView, i)
                            }
                        }
                }
            }
            // With no listener and not clickable, the heart does not consume taps, so they reach
            // the row's listener and each tap toggles only once.
            holder.itemView.findViewById<StarringImageView>(R.id.heart).setOnClickListener(
                null)
            holder.itemView.findViewById<StarringImageView>(R.id.heart).isClickable = false
        }
    }
}
