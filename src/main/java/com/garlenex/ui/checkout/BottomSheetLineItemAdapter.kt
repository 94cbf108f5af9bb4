/*
 * Shows a fixed list of BottomSheetLineItem rows in a RecyclerView. onCreateViewHolder inflates
 * the same row layout for every position, and onBindViewHolder copies the item's two strings into
 * the left and right TextViews and picks the bold or regular font for each side.
 */
package com.garlenex.ui.checkout

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.util.GenericViewHolder

class BottomSheetLineItemAdapter(private val lineItems: List<BottomSheetLineItem>): RecyclerView.Adapter<GenericViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_bottom_sheet_line_item, parent, false)
        return GenericViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lineItems.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val lineItem = lineItems[position]

        // If the row layout lacks a view with this id, this step is skipped rather than failing; a
        // null leftText leaves the view empty.
        holder.itemView.findViewById<TextView>(R.id.leftTextView)?.let {
            it.text = lineItem.leftText
        }

        holder.itemView.findViewById<TextView>(R.id.rightTextView)?.let {
            it.text = lineItem.rightText
        }

        // The font is set on every bind, to regular as well as bold, so a recycled row never keeps
        // the bold face of the item it showed before.
        holder.itemView.findViewById<TextView>(R.id.leftTextView)?.let {
            it.typeface = ResourcesCompat.getFont(holder.itemView.context, if (lineItem.boldLeftText) R.font.sf_pro_text_bold else R.font.sf_pro_text_regular)
        }

        holder.itemView.findViewById<TextView>(R.id.rightTextView)?.let {
            it.typeface = ResourcesCompat.getFont(holder.itemView.context, if (lineItem.boldRightText) R.font.sf_pro_text_bold else R.font.sf_pro_text_regular)
        }
    }

}
