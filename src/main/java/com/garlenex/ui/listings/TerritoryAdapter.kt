package com.garlenex.ui.listings

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.setHorizontalPadding

/**
 * Lists the places TerritoryPickerViewModel offers: header rows, one row when nothing matched,
 * and postal code or territory rows, which report their territory and postal code when tapped.
 */
class TerritoryAdapter(
    val items: List<TerritoryItem>,
    val listener: OnItemClickListener?,
    private val enforceSearchQueryLengthMinimum: Boolean = true
) : RecyclerView.Adapter<GenericViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(territory: Territory?, postalCode: PostalCode?)
    }

    private val viewTypeItem = 1
    private val viewTypeHeader = 2
    private val viewTypeNoSuggestions = 3

    /**
     * Any item with a header is drawn as a header, even if it also has a territory.
     */
    override fun getItemViewType(position: Int) = when {
        items[position].header != null -> viewTypeHeader
        items[position].noSuggestions -> viewTypeNoSuggestions
        else -> viewTypeItem
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        AppCompatTextView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            minHeight = parent.context.dpToPx(48)

            setHorizontalPadding(parent.context.dpToPx(16))

            if (viewType == viewTypeHeader) {
                setBackgroundColor(Color.parseColor("#f9f9f9"))
                setTextColor(Color.parseColor("#808080"))
                isAllCaps = true
            } else {
                textSize = 16f
                setTextColor(Color.BLACK)
                if (viewType == viewTypeItem) {
                    background = parent.context.getThemeDrawable(R.attr.selectableItemBackground)
                }
            }

            // Every view type gets the same holder class, styled only by view type.
            return GenericViewHolder(this)
        }
    }

    private fun GenericViewHolder.bind(item: TerritoryItem) {
        val tv = itemView as? TextView

        when (itemViewType) {
            viewTypeHeader -> tv?.text = item.header
            // The search screen looks places up only from a few characters on, so there an empty
            // result asks for more text; elsewhere it says that nothing matched.
            viewTypeNoSuggestions -> tv?.setText(
                if (enforceSearchQueryLengthMinimum) R.string.territory_keep_typing else R.string.territory_no_suggestions
            )
            else -> {
                tv?.text = listOfNotNull(item.textLineOne, item.textLineTwo).joinToString("\n")
                // The item is looked up at click time through adapterPosition, so the click
                // follows the row's current position, not the index it was bound at.
                tv?.setOnClickListener {
                    val clicked = items[adapterPosition]
                    listener?.onItemClick(clicked.territory, clicked.postalCode)
                }
            }
        }
    }
}
