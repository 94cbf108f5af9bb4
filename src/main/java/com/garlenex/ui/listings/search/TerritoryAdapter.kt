/*
 * Shows territories mixed with section headers in a RecyclerView, building every row in code as a
 * single TextView. getItemViewType picks the header or item type from whether the TerritoryItem
 * has header text, onCreateViewHolder styles the view for that type, and bind fills in text,
 * colour and icon. Position 0 is shown as the near-me row, and the row whose name matches
 * currentTerritory is highlighted. Taps on item rows report the tapped item's territory to the
 * listener, and header rows get no click handler.
 */
package com.garlenex.ui.listings.search

import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.garlenex.R
import com.garlenex.model.rest.bean.Territory
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.setHorizontalPadding

class TerritoryAdapter(val items: MutableList<TerritoryItem>, private val currentTerritory: Territory?, val listener: OnItemClickListener?) :
        RecyclerView.Adapter<GenericViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(territory: Territory?)
    }

    private val viewTypeItem = 1
    private val viewTypeHeader = 2


    override fun getItemViewType(position: Int) =
            if (items[position].header != null) viewTypeHeader else viewTypeItem

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) = holder.bind(items[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        AppCompatTextView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL

            setHorizontalPadding(parent.context.dpToPx(16))

            if (viewType == viewTypeHeader) {

                setBackgroundColor(Color.parseColor("#f9f9f9"))

                val separatorStyle = TypedValue()
                // Passing true resolves references, so resourceId names the theme's list separator
                // style, which then becomes the header's text appearance.
                parent.context.theme.resolveAttribute(android.R.attr.listSeparatorTextViewStyle, separatorStyle, true)
                TextViewCompat.setTextAppearance(this, separatorStyle.resourceId)

                // Set after the text appearance so that this colour overrides the one from the
                // separator style.
                setTextColor(Color.parseColor("#808080"))

                isAllCaps = true

            } else {
                textSize = 16f

                // Gives item rows the theme's touch feedback; header rows have a flat background
                // and no click handler.
                background = parent.context.getThemeDrawable(R.attr.selectableItemBackground)

                setTextColor(Color.BLACK)

            }

            return GenericViewHolder(this)
        }
    }


    /**
     * Each item branch sets its own text, typeface, icon and colour, because recycled views keep
     * whatever styling an earlier row gave them.
     */
    private fun GenericViewHolder.bind(item: TerritoryItem, i: Int) {
        val tv = itemView as? TextView

        if (itemViewType == viewTypeHeader) {
            tv?.text = item.header
        } else {
            // Only takes effect when position 0 holds an item; a header at position 0 goes through
            // the header branch instead.
            if (i == 0) {//Near me
                tv?.setTextColor(tv.context.getColor(R.color.goldstar_blue))
                tv?.text = tv.context?.getString(R.string.territory_near_me, item.territory?.name)
                tv?.setTypeface(null, Typeface.BOLD)
                tv?.setCompoundDrawablesRelativeWithIntrinsicBounds(tv.context.getTintedDrawable(R.drawable.ic_near_me, tv.context.getColor(R.color.goldstar_blue)), null, null, null)
                tv?.compoundDrawablePadding = tv.context?.dpToPx(8) ?: 0
            } else {
                tv?.text = item.territory?.name
                tv?.setTypeface(null, Typeface.NORMAL)
                tv?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                // Highlight the current territory, matched by name
                if (item.territory?.name == currentTerritory?.name) {
                    tv?.setTextColor(tv.context.getColor(R.color.goldstar_blue))
                } else {
                    tv?.setTextColor(Color.BLACK)
                }
            }
            // adapterPosition is read at tap time instead of i, so the reported territory matches
            // the row even after items have moved.
            tv?.setOnClickListener { listener?.onItemClick(items[adapterPosition].territory) }
        }

    }

}
