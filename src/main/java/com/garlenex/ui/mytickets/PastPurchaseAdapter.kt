/*
 * Shows past purchases as cards, with a code-built text row for any TicketItem whose purchase is
 * null, and it also asks its owner for more data as the user nears the end of the list. The row
 * kind comes from whether purchase is null, and binding repeats that check. DiffUtil matches items
 * by purchase id and compares their contents by purchase equality. Both callbacks are fixed when
 * the adapter is constructed: one gets the clicked Purchase, and the other gets a no-argument call
 * for each purchase row bound near the end.
 */
package com.garlenex.ui.mytickets

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garlenex.R
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setTextOrHide
import com.garlenex.util.tintCompoundDrawables
import com.google.android.material.textview.MaterialTextView

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TicketItem>() {
    override fun areContentsTheSame(oldItem: TicketItem, newItem: TicketItem): Boolean {
        return (oldItem.purchase == null && newItem.purchase == null) || oldItem.purchase == newItem.purchase
    }

    override fun areItemsTheSame(oldItem: TicketItem, newItem: TicketItem): Boolean {
        // An item without a purchase yields a null id, which only matches another null id.
        return (oldItem.purchase == null && newItem.purchase == null) || oldItem.purchase?.id == newItem.purchase?.id
    }
}

class PastPurchaseAdapter(
    private val onItemClickListener: (Purchase) -> Unit,
    private val onMoreListener: () -> Unit,
) : ListAdapter<TicketItem, GenericViewHolder>(DIFF_CALLBACK) {
    /**
     * The ordinals are the view-type ints: NORMAL is 0 and EMPTY is 1.
     */
    enum class ItemType {
        NORMAL, EMPTY
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).purchase == null) {
            true -> ItemType.EMPTY.ordinal
            false -> ItemType.NORMAL.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return if (viewType == ItemType.NORMAL.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(2131558605, parent, false)
            // These params replace the ones from inflate, so the card fills the width and wraps
            // its height.
            view.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
            GenericViewHolder(view)
        } else {
            // The text row fills the width, has 16dp padding on every side and uses the same color
            // resource as the tint below.
            return GenericViewHolder(MaterialTextView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
                setBackgroundColor(Color.parseColor("#339990e4"))
                setTextColor(context.getColor(2131099750))
                setText(2131886964)
                textSize = 16f
                val padding = context.dpToPx(16)
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = getItem(position)
        // Only NORMAL holders that have a purchase are filled in; text rows keep the fixed text
        // they were built with.
        if (item.purchase != null && holder.itemViewType == ItemType.NORMAL.ordinal) {
            val event = item.purchase.event
            // A null or blank image URL is passed to loadImage as null, so each bind sets the
            // image source again.
            if (event?.imageUrl.isNotNullOrBlank()) {
                holder.itemView.findViewById<ImageView>(R.id.D1)
                    ?.loadImage(imageSource = event?.imageUrl)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.D1)?.loadImage(imageSource = null)
            }
            holder.itemView.findViewById<TextView?>(R.id.d4)?.text =
                HtmlCompat.fromHtml2(event?.title)
            holder.itemView.findViewById<TextView?>(R.id.T0)?.run {
                // The compound drawables are tinted on every bind with the same color as the
                // empty-row text.
                tintCompoundDrawables(holder.itemView.context.getColor(2131099750))
            }
            holder.itemView.findViewById<TextView?>(R.id.T0)?.run {
                setTextOrHide(item.purchase.show?.dateAndTime)
            }
            holder.itemView.findViewById<TextView?>(R.id.j)?.run {
                setTextOrHide(event?.getLocationNameWithVenueName(true))
            }
            // This group is hidden again on every bind, so a recycled view never shows it.
            holder.itemView.findViewById<androidx.constraintlayout.widget.Group?>(R.id.y1)?.isGone =
                true
            // The listener is set again on each bind, so it captures the purchase of the item
            // currently shown.
            holder.itemView.setOnClickListener {
                onItemClickListener.invoke(item.purchase)
            }
            // For example, with 25 items, binding any of positions 15 to 24 calls onMoreListener,
            // and it does so again each time one of those rows is rebound. With 10 items or fewer,
            // every purchase row triggers it.
            if (position >= itemCount - 10) {
                onMoreListener()
            }
        }
    }
}
