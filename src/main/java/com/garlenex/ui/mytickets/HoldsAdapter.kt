/*
 * Shows a list of TicketItem entries, drawing each entry that has a hold as an inflated card and
 * each entry without one as a padded text row built in code. getItemViewType picks the row kind
 * from whether hold is null, and onBindViewHolder repeats that check, so text rows are never
 * filled with hold data. DiffUtil matches items by hold id and compares their contents by hold
 * equality. A click on a card passes its Hold to onItemClickListener, which is read when the click
 * happens, so the owner may assign it after binding.
 */
package com.garlenex.ui.mytickets

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.util.DateUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.logError
import com.garlenex.util.setTextOrHide
import com.google.android.material.textview.MaterialTextView

private val holdDiffCallback = object : DiffUtil.ItemCallback<TicketItem>() {
    override fun areContentsTheSame(oldItem: TicketItem, newItem: TicketItem): Boolean {
        return (oldItem.hold == null && newItem.hold == null) || oldItem.hold == newItem.hold
    }

    override fun areItemsTheSame(oldItem: TicketItem, newItem: TicketItem): Boolean {
        // An item with no hold yields a null id here, so it only matches another null id.
        return (oldItem.hold == null && newItem.hold == null) || oldItem.hold?.id == newItem.hold?.id
    }
}

class HoldsAdapter(

) : ListAdapter<TicketItem, GenericViewHolder>(holdDiffCallback) {
    /**
     * The ordinals are the view-type ints, NORMAL is 0 and EMPTY is 1, so reordering the constants
     * changes which row each type builds.
     */
    enum class ItemType {
        NORMAL, EMPTY
    }

    /**
     * The default ignores clicks; assigning a new lambda also affects rows that are already bound.
     */
    var onItemClickListener: (Hold) -> Unit = {}

    override fun getItemViewType(position: Int): Int {
        // For example, TicketItem(hold = null) gives EMPTY, which is 1.
        return when (getItem(position).hold == null) {
            true -> ItemType.EMPTY.ordinal
            false -> ItemType.NORMAL.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        // Any view type other than NORMAL falls through to the code-built text row.
        if (viewType == ItemType.NORMAL.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(2131558625, parent, false)
            return GenericViewHolder(view)
        } else {
            // The text row fills the parent's width, wraps its height and has 16dp padding on
            // every side.
            return GenericViewHolder(MaterialTextView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
                setBackgroundColor(Color.parseColor("#339990e4"))
                setTextColor(context.getColor(2131099750))
                setText(2131886957)
                textSize = 16f
                val padding = context.dpToPx(16)
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = getItem(position)
        // The view-type check keeps hold data out of a holder that was created as a text row.
        if (item.hold != null && holder.itemViewType == ItemType.NORMAL.ordinal) {
            val event: Event? = item.hold.event
            // Both branches call loadImage, so each bind sets the image source again; a null or
            // blank URL is passed as null.
            if (event?.imageUrl.isNotNullOrBlank()) {
                holder.itemView.findViewById<ImageView>(R.id.D1)?.loadImage(
                    imageSource = event?.imageUrl
                )
            } else {
                holder.itemView.findViewById<ImageView>(R.id.D1)?.loadImage(imageSource = null)
            }
            holder.itemView.findViewById<TextView?>(R.id.d4)?.run {
                text = HtmlCompat.fromHtml2(event?.title)
            }
            holder.itemView.findViewById<TextView?>(R.id.T0)?.run {
                setTextOrHide(item.hold.show?.dateAndTime)
            }
            holder.itemView.findViewById<TextView?>(R.id.w7)?.run {
                // The quantity both picks the plural form and fills the format argument.
                text = resources.getQuantityString(
                    2131755030,
                    item.hold.quantity,
                    item.hold.quantity
                )
            }
            holder.itemView.findViewById<TextView?>(R.id.j)?.run {
                setTextOrHide(event?.getLocationNameWithVenueName(true))
            }
            // These visibility settings are applied on every bind, so a recycled view always gets
            // the same state.
            holder.itemView.findViewById<androidx.constraintlayout.widget.Group?>(R.id.R7)?.isGone =
                true
            holder.itemView.findViewById<ConstraintLayout?>(R.id.R2)?.isVisible = true
            try {
                // The parsed hour picks the plural form and is the first format argument, and the
                // seconds are the second. If parsing or formatting throws, the error is logged and
                // the text keeps whatever it showed before.
                val holdTime = DateUtil.instance.parseHoldTime(item.hold.expiresAt)
                holder.itemView.findViewById<TextView?>(R.id.S2)?.text =
                    holder.itemView.resources.getQuantityString(
                        2131755014,
                        holdTime.hour,
                        holdTime.hour,
                        holdTime.seconds
                    )
            } catch (e: Exception) {
                logError("Error parsing date", e)
            }
            // The listener is set again on each bind, so a recycled view reports the hold of the
            // item it currently shows.
            holder.itemView.setOnClickListener {
                onItemClickListener.invoke(item.hold)
            }
        }
    }
}
