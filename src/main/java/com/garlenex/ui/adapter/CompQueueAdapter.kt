/*
 * Feeds a RecyclerView with a mixed list of comp queue entries: a top header, date dividers, a
 * middle header and event rows that are either queued or normal. getItemViewType maps each
 * CompQueueItem subtype to an ItemViewType ordinal, createItemViewHolder picks the layout for that
 * ordinal, and bindItem fills the inflated views from the item at the same position. Event rows
 * report taps through OnItemClickListener with a flag saying whether the row counts as queued,
 * while header and divider rows only show text. The adapter reads the caller's comps list in
 * place, so the list and the adapter's notify calls must stay in step.
 */
package com.garlenex.ui.adapter

import android.graphics.Color
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.helper.CompHelper
import com.garlenex.model.data.CompQueueItem
import com.garlenex.repository
import com.garlenex.util.DateUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.loadImage

/**
 * title and subtitle appear only in the HEADER row; a null listener makes every tap a no-op.
 */
class CompQueueAdapter(
        private val comps: ArrayList<CompQueueItem>,
        private val title: CharSequence?,
        private val subtitle: CharSequence?,
        val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        /**
         * queued is true for a tap on a QUEUED row or on the action button of a purchased offer,
         * and false otherwise.
         */
        fun onItemClick(view: View?, position: Int, queued: Boolean)
    }

    override fun getItemCount(): Int = comps.size

    /**
     * Any ordinal not matched, including NORMAL and QUEUED, gets list_comp, so both event kinds
     * share one layout and differ only in how bindItem fills it.
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return when (viewType) {
            CompQueueItem.ItemViewType.DATE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.divider_comp, parent, false)
                GenericViewHolder(view)
            }
            CompQueueItem.ItemViewType.COMPS_FULL.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_comps_middle_header, parent, false)
                GenericViewHolder(view)
            }
            CompQueueItem.ItemViewType.HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_listings_header, parent, false)
                GenericViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_comp, parent, false)
                GenericViewHolder(view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // Subtypes not listed fall back to NORMAL, and bindItem casts both NORMAL and QUEUED items
        // to UpcomingCompQueueItem, so any item mapped to either type must be of that class or
        // binding throws ClassCastException.
        return when(comps.get(position)) {
            is CompQueueItem.TopHeaderCompQueueItem -> CompQueueItem.ItemViewType.HEADER.ordinal
            is CompQueueItem.QueuedCompQueueItem -> CompQueueItem.ItemViewType.QUEUED.ordinal
            is CompQueueItem.MiddleHeaderCompQueueItem -> CompQueueItem.ItemViewType.COMPS_FULL.ordinal
            is CompQueueItem.DateHeaderCompQueueItem -> CompQueueItem.ItemViewType.DATE.ordinal
            else -> CompQueueItem.ItemViewType.NORMAL.ordinal
        }
    }

    fun bindItem(holder: GenericViewHolder, position: Int) {
        if (holder.itemViewType == CompQueueItem.ItemViewType.NORMAL.ordinal
                || holder.itemViewType == CompQueueItem.ItemViewType.QUEUED.ordinal) {
            // The row is marked as one transition group, so shared-element transitions move it as
            // a unit; the cast requires list_comp's root to be a ViewGroup.
            ViewCompat.setTransitionName(holder.itemView, null)
            ViewGroupCompat.setTransitionGroup(holder.itemView as ViewGroup, true)
            val item = comps.get(position) as CompQueueItem.UpcomingCompQueueItem
            val image: ImageView? = holder.itemView.findViewById(R.id.image)
            if(image != null) {
                image.loadImage(item.compOffer?.image)
            }
            val event: TextView? = holder.itemView.findViewById(R.id.event)
            if(event != null) {
                event.text = HtmlCompat.fromHtml2(item.compOffer?.eventTitle)
            }
            // showDate must match the ISO format and is then reformatted as day and month, so the
            // showtime reads "<day month> at <showTime>"; a null compOffer prints as the text null
            // in these string templates.
            val dateParse = DateUtil.instance.isoDateFormat().parse(item.showDate)
            val showtime: TextView? = holder.itemView.findViewById(R.id.showtime)
            if(showtime != null) {
                showtime.text = "${DateUtil.instance.dayMonthFormat().format(dateParse)} at ${item.compOffer?.showTime}"
            }
            val venue: TextView? = holder.itemView.findViewById(R.id.venue)
            if(venue != null) {
                venue.text = "${item.compOffer?.venueName}, ${item.compOffer?.venueCity}, ${item.compOffer?.venueState}"
            }
            // Purchased offers get the white ticket-details label on the red button and report
            // queued=true; all others get red text on the theme's selectable background and report
            // queued=false.
            if (item.compOffer?.userPurchased == true) {
                val action: TextView? = holder.itemView.findViewById(R.id.action)
                if(action != null) {
                    action.setText(R.string.ticket_details)
                }
                val action1: TextView? = holder.itemView.findViewById(R.id.action)
                if(action1 != null) {
                    action1.setTextColor(Color.WHITE)
                }
                val actionLayout: FrameLayout? = holder.itemView.findViewById(R.id.actionLayout)
                if(actionLayout != null) {
                    actionLayout.setBackgroundResource(R.drawable.red_velvet_red_button)
                }
                val actionLayout1: FrameLayout? = holder.itemView.findViewById(R.id.actionLayout)
                if(actionLayout1 != null) {
                    actionLayout1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // adapterPosition is read at click time rather than captured at bind,
                            // so the index stays current after items shift; it is
                            // RecyclerView.NO_POSITION (-1) while the row is being removed.
                            listener?.onItemClick(v, holder.adapterPosition, true)
                        }
                    })
                }
            } else {
                // The current user is fetched on every bind of a non-purchased row, and comp
                // eligibility chooses between the add-event and buy-tickets labels.
                val currentUser = repository.getCurrentUser()
                val action2: TextView? = holder.itemView.findViewById(R.id.action)
                if(action2 != null) {
                    action2.setText(
                            if (CompHelper.isEligibleForComps(currentUser)) R.string.add_event else R.string.buy_tickets)
                }
                val action3: TextView? = holder.itemView.findViewById(R.id.action)
                if(action3 != null) {
                    action3.setTextColor(
                            (holder.itemView as ViewGroup).context.getColor(R.color.red_velvet_red))
                }
                val actionLayout2: FrameLayout? = holder.itemView.findViewById(R.id.actionLayout)
                if(actionLayout2 != null) {
                    // Each branch sets the label, colour, background and click listener, so a
                    // recycled view that last showed a purchased row loses its red button here.
                    actionLayout2.background = (holder.itemView as ViewGroup).context.getThemeDrawable(R.attr.selectableItemBackground)
                }
                val actionLayout3: FrameLayout? = holder.itemView.findViewById(R.id.actionLayout)
                if(actionLayout3 != null) {
                    actionLayout3.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            listener?.onItemClick(v, holder.adapterPosition, false)
                        }
                    })
                }
            }
        } else if (holder.itemViewType == CompQueueItem.ItemViewType.DATE.ordinal) {
            val item = comps.get(position) as CompQueueItem.DateHeaderCompQueueItem
            holder.itemView?.let {
                val text: TextView? = it.findViewById(R.id.text)
                if(text != null) {
                    text.text = item.date
                }
            }
        } else if (holder.itemViewType == CompQueueItem.ItemViewType.HEADER.ordinal) {
            // The header reuses the listings header layout with its map button hidden, and gets
            // 16dp side padding while keeping its own top and bottom padding.
            holder.itemView?.let {
                val mapButton: TextView? = it.findViewById(R.id.mapButton)
                if(mapButton != null) {
                    mapButton.visibility = View.GONE
                }
            }
            holder.itemView?.let {
                val title: TextView? = it.findViewById(R.id.title)
                if(title != null) {
                    title.text = this@CompQueueAdapter.title
                }
            }
            holder.itemView?.let {
                val subtitle: TextView? = it.findViewById(R.id.subtitle)
                if(subtitle != null) {
                    subtitle.text = this@CompQueueAdapter.subtitle
                }
            }
            holder.itemView?.let {
                val padding = it.context.dpToPx(16)
                it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            }
        }
        // Every view type gets this row listener, but only NORMAL (queued=false) and QUEUED
        // (queued=true) report; header and date rows swallow the tap. A purchased NORMAL row
        // reports false here but true from its action button.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(holder.itemViewType == CompQueueItem.ItemViewType.NORMAL.ordinal) {
                    listener?.onItemClick(v, holder.adapterPosition, false)
                } else if(holder.itemViewType == CompQueueItem.ItemViewType.QUEUED.ordinal) {
                    listener?.onItemClick(v, holder.adapterPosition, true)
                }
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder builds only GenericViewHolder instances.
        bindItem(holder as GenericViewHolder, position)
    }
}
