/*
 * Holds the diff rules and the input handlers for SearchFiltersAdapter. itemCallback tells
 * ListAdapter which rows are the same entry and which need rebinding. The handlers are wired up in
 * the adapter's view holders and turn a checkbox toggle, a show-more tap or a date choice into a
 * call on the adapter's OnClickListener. Handlers tied to a holder first drop events from holders
 * with no adapter position, then read the item from currentList at that position.
 */
package com.garlenex.ui.listings

import android.annotation.SuppressLint
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.core.view.children
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

internal val itemCallback = object : DiffUtil.ItemCallback<FilterItem>() {
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
        return if (oldItem is FilterItem.ShowMore && newItem is FilterItem.ShowMore) {
            oldItem.text == newItem.text
        } else if (oldItem is FilterItem.DateGroup && newItem is FilterItem.DateGroup) {
            false
        } else if (oldItem is FilterItem.Facet && newItem is FilterItem.Facet) {
            oldItem.isSelected == newItem.isSelected
        } else {
            oldItem == newItem
        }
    }

    // Identity per kind: show-more rows by type name, category, venue and neighborhood facets by
    // key, price facets by name, and any two date groups are the same entry.
    override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
        return if (oldItem is FilterItem.ShowMore && newItem is FilterItem.ShowMore) {
            oldItem.type.name == newItem.type.name
        } else if (oldItem is FilterItem.Facet.Category && newItem is FilterItem.Facet.Category) {
            oldItem.key == newItem.key
        } else if (oldItem is FilterItem.Facet.Venue && newItem is FilterItem.Facet.Venue) {
            oldItem.key == newItem.key
        } else if (oldItem is FilterItem.Facet.Price && newItem is FilterItem.Facet.Price) {
            oldItem.name == newItem.name
        } else if (oldItem is FilterItem.Facet.Neighborhood && newItem is FilterItem.Facet.Neighborhood) {
            oldItem.key == newItem.key
        } else if (oldItem is FilterItem.DateGroup && newItem is FilterItem.DateGroup) {
            true
        } else {
            oldItem == newItem
        }
    }
}

/**
 * Reads currentList, the list last submitted to the ListAdapter.
 */
private fun SearchFiltersAdapter.getItemAt(position: Int): FilterItem =
    currentList[position]

internal fun onItemClicked(
    adapter: SearchFiltersAdapter,
    holder: SearchFiltersAdapter.ShowMoreViewHolder,
    v: View
) {
    // NO_POSITION means the holder is not bound to a current item, for example while it is being
    // removed, so the click is dropped.
    if (holder.adapterPosition == RecyclerView.NO_POSITION) return
    val item = adapter.getItemAt(holder.adapterPosition)

    if (item is FilterItem.ShowMore) {
        val clickListener = adapter.onClickListener

        // Matches the item's type name against the Java class names of the facet kinds; a Venue
        // show-more row calls onVenueClick, and a name matching none of the four does nothing.
        when (item.type.name) {
            FilterItem.Facet.Category::class.java.name -> {
                clickListener.onCategoryClick()
            }
            FilterItem.Facet.Venue::class.java.name -> {
                clickListener.onVenueClick()
            }
            FilterItem.Facet.Neighborhood::class.java.name -> {
                clickListener.onNeighborhoodClick()
            }
            FilterItem.Facet.Date::class.java.name -> {
                clickListener.onDateClick()
            }
        }
    }
}

internal fun onLabelClicked(holder: SearchFiltersAdapter.FilterViewHolder, v: View) {
    // Toggling fires the checkbox's checked-change listener, so onCheckedChanged handles the rest.
    holder.checkBox.toggle()
}

internal fun onCheckedChanged(
    adapter: SearchFiltersAdapter,
    holder: SearchFiltersAdapter.FilterViewHolder,
    buttonView: CompoundButton,
    isChecked: Boolean
) {
    if (holder.adapterPosition == RecyclerView.NO_POSITION) return
    val item = adapter.getItemAt(holder.adapterPosition)

    // Reports only a real change; isSelected is updated on the item first, so a later bind that
    // sets the box to the same value stays silent.
    if (item is FilterItem.Facet && item.isSelected != isChecked) {
        item.isSelected = isChecked
        adapter.onClickListener.onFacetChanged(item, isChecked)
    }
}

internal fun onCustomDateClicked(adapter: SearchFiltersAdapter, button: View) {
    // Only forwards the click; onDateGroupChecked separately keeps the custom option from staying
    // checked.
    adapter.onClickListener.onDateClick()
}

internal fun onDateGroupChecked(
    adapter: SearchFiltersAdapter,
    group: RadioGroup,
    checkedId: Int
) {
    // The checked button's tag holds its Date filter; a checkedId of -1 from clearing the group
    // finds no view and is ignored.
    val item = group.findViewById<View>(checkedId)?.tag

    // Picking the option already equal to selectedDate does nothing, which also ends the re-check
    // below.
    if (item != null && item is FilterItem.Facet.Date && item != adapter.selectedDate) {
        if (item is FilterItem.Facet.Date.Custom) {
            // The custom option is handled by its click listener; re-check the current selection
            group.children.firstOrNull { it.tag == adapter.selectedDate }?.let {
                // Example: with Anytime selected, tapping Custom re-checks Anytime's button; this
                // handler runs again with Anytime, finds it equal to selectedDate and stops.
                group.check(it.id)
            }

            return
        }

        // The group's tag and selectedDate both store the new choice before the listener is told.
        group.tag = item
        adapter.selectedDate = item
        adapter.onClickListener.onFacetChanged(item, true)
    }
}
