/*
 * Turns a list of SearchSuggestionItem subtypes into rows. getItemViewType maps each subtype to
 * one of five int codes, onCreateViewHolder builds a view for that code, and onBindViewHolder
 * fills in only the types that carry text, an image or a click. Suggestions use an inflated
 * layout, borders and the header are plain views, and subheaders and the search row are styled
 * text views. Every type shares GenericViewHolder, so binding relies on the view type to know what
 * itemView really is.
 */
package com.garlenex.ui.listings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.loadImage
import com.garlenex.util.setHorizontalPadding
import com.garlenex.util.setTextOrHide
import com.garlenex.util.setVerticalPadding
import com.google.android.material.textview.MaterialTextView

/**
 * Shows the search suggestions of ListingsViewModel: section subheaders and borders, the
 * suggestion rows (image url in lineThree) and the row that runs the typed search.
 */
class SearchSuggestionAdapter(
    private val items: List<SearchSuggestionItem>,
    private val onClickListener: OnClickListener
) : RecyclerView.Adapter<GenericViewHolder>() {
    /**
     * The five codes only need to differ from one another; getItemViewType and onCreateViewHolder
     * must agree on them.
     */
    private val headerViewType = 1
    private val subheaderViewType = 2
    private val hitEnterViewType = 3
    private val borderViewType = 4
    private val itemViewType = 5

    /**
     * onSuggestionClicked receives the bound Item itself; submitSearch is called only from the
     * HitEnter row.
     */
    interface OnClickListener {
        fun onSuggestionClicked(suggestion: SearchSuggestionItem)
        fun submitSearch()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so every subtype of SearchSuggestionItem must be listed
        // here or the code does not compile.
        return when (items[position]) {
            is SearchSuggestionItem.Header -> headerViewType
            is SearchSuggestionItem.Subheader -> subheaderViewType
            is SearchSuggestionItem.HitEnter -> hitEnterViewType
            is SearchSuggestionItem.Border -> borderViewType
            is SearchSuggestionItem.Item -> itemViewType
        }
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        // The Subheader cast holds because onCreateViewHolder's else branch builds a
        // MaterialTextView for subheaderViewType; Header and Border rows need no binding.
        when (val item = items[position]) {
            is SearchSuggestionItem.Subheader -> (holder.itemView as TextView).text = item.text
            is SearchSuggestionItem.HitEnter -> holder.itemView.setOnClickListener {
                onClickListener.submitSearch()
            }
            is SearchSuggestionItem.Item -> {
                // Each lookup uses ?., so a layout without that id skips the field instead of
                // throwing.
                holder.itemView.findViewById<TextView>(R.id.lineOneText)?.text = item.lineOneText
                holder.itemView.findViewById<TextView>(R.id.lineTwoText)?.setTextOrHide(item.lineTwo)
                holder.itemView.findViewById<ImageView>(R.id.suggestionImage)?.apply {
                    // A recycled row must not keep the previous suggestion's image.
                    setImageDrawable(null)
                    loadImage(item.lineThree)
                }
                // Only selectable rows show the pressed state; every row reports its click.
                holder.itemView.background = if (item.isSelectable) {
                    holder.itemView.context.getThemeDrawable(R.attr.selectableItemBackground)
                } else {
                    null
                }
                // Setting the listener on each bind replaces the one left from the item this row
                // showed before.
                holder.itemView.setOnClickListener {
                    onClickListener.onSuggestionClicked(item)
                }
            }
            else -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val context = parent.context
        val view = when (viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            itemViewType -> LayoutInflater.from(context).inflate(R.layout.list_item_search_suggestion, parent, false)
            borderViewType -> View(context).apply {
                setBackgroundColor(context.getColor(R.color.colorGray1))
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(1))
            }
            // The header only opens the list with some space above the first section.
            headerViewType -> View(context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(8))
            }
            else -> MaterialTextView(context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setHorizontalPadding(context.dpToPx(16))
                setVerticalPadding(context.dpToPx(8))
                if (viewType == hitEnterViewType) {
                    textSize = 16f
                    setText(R.string.search_hit_enter)
                    background = context.getThemeDrawable(R.attr.selectableItemBackground)
                } else {
                    textSize = 14f
                    isAllCaps = true
                    setTextColor(context.getColor(R.color.colorGray1))
                }
            }
        }
        return GenericViewHolder(view)
    }
}
