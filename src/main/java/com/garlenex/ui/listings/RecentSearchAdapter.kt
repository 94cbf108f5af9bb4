/*
 * Shows recent searches as a list made of a header row and plain text rows. getItemViewType maps
 * each RecentSearchItem to one of two view types. onCreateViewHolder inflates the header layout
 * for the header type and builds a text view in code for the other. onBindViewHolder wires clicks
 * to the listener: a text row reports its own query, and the header's q0 view requests clearing
 * every recent search.
 */
package com.garlenex.ui.listings

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.setVerticalPadding
import com.google.android.material.textview.MaterialTextView

class RecentSearchAdapter (
    private val items: List<RecentSearchItem>,
    private val onClickListener: OnClickListener,
) : RecyclerView.Adapter<GenericViewHolder>() {
    /**
     * The two values must differ, because onCreateViewHolder treats every type other than
     * headerViewType as an item row.
     */
    private val headerViewType: Int = 1
    private val itemViewType: Int = 2

    interface OnClickListener {
        fun onSearchSelected(query: String)
        fun onClearRecentSearches()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Every subclass other than Header, such as Item, gets the item type.
        return when (items[position]) {
            is RecentSearchItem.Header -> headerViewType
            else -> itemViewType
        }
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = items[position]
        // The branch is chosen by the holder's type rather than the item's class. The is-check
        // below only guards the query access.
        when (holder.itemViewType) {
            itemViewType -> {
                if (item is RecentSearchItem.Item) {
                    (holder.itemView as TextView).text = item.query
                    // The listener is replaced on every bind, so a recycled row reports the query
                    // it currently shows.
                    holder.itemView.setOnClickListener {
                        onClickListener.onSearchSelected(item.query)
                    }
                }
            }
            headerViewType -> {
                // If the header layout has no q0 view, the header gets no clear action.
                holder.itemView.findViewById<TextView>(R.id.q0)?.let { textView ->
                    textView.setOnClickListener {
                        onClickListener.onClearRecentSearches()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return GenericViewHolder(
            if (viewType == headerViewType) {
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_recent_search_header, parent, false)
            } else {
                MaterialTextView(parent.context).apply {
                    textSize = 16f
                    background = context.getThemeDrawable(R.attr.selectableItemBackground)
                    setVerticalPadding(context.dpToPx(8))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.baseline_history_24,
                        0,
                        0,
                        0,
                    )
                    // Tints the history icon gray regardless of the text color.
                    ColorStateList.valueOf(context.getColor(R.color.colorGray1)).apply {
                        compoundDrawableTintList = this
                    }
                    compoundDrawablePadding = context.dpToPx(8)
                    // MATCH_PARENT width makes the whole row, with its selectable background,
                    // respond to touches.
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                }
            }
        )
    }
}
