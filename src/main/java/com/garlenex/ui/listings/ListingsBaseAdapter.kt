/*
 * Shared binding helpers for RecyclerView adapters whose rows show events. Subclasses keep the
 * event list here and fill each row through these TextView and ImageView extensions: title,
 * location, price, full price or value tag, and image. bindClickListener wires a row so that a tap
 * looks up its event and hands it to the shared listener.
 */
package com.garlenex.ui.listings

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.HtmlCompat
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.setTextOrHide
import com.garlenex.util.styleAsBadge

/**
 * Base class with shared methods for adapters that bind event data.
 */
abstract class ListingsBaseAdapter<VH : RecyclerView.ViewHolder>(
        listings: List<Event>,
        protected val listener: OnItemClickListener) : RecyclerView.Adapter<VH>() {
    interface OnItemClickListener {
        fun onItemClick(event: Event)
    }

    /**
     * Subclasses can read the list but not reassign it; the item count is its size.
     */
    var listings = listings; private set
    override fun getItemCount(): Int = listings.size
    /**
     * Resolves the event from the list and position captured at bind time, so the lookup happens
     * only when the row is tapped.
     */
    private fun dispatchItemClick(holder: RecyclerView.ViewHolder, listings: List<Event>, position: Int, listener: OnItemClickListener, v: View?) {
        if(holder.itemView.context != null) {
            listener.onItemClick(listings[position])
        }
    }

    protected fun TextView.setLocationText(event: Event) {
        setTextOrHide(event.getLocationNameWithVenueName())
    }

    protected fun TextView.bindValueOrFullPrice(event: Event) {
        // Sold-out events and events with free offers show nothing here. Otherwise a value tag
        // badge takes precedence over a struck-through full price.
        if (event.isSoldOut() || event.hasFreeOffers) {
            visibility = View.GONE
        } else {
            if (event.valueTag.isNotNullOrBlank()) {
                visibility = View.VISIBLE
                styleAsBadge(event.valueTag)
            } else if (event.getActualFullPrice() != event.getActualOurPrice() && event.getActualFullPrice() != "n/a") {
                if (event.getActualFullPrice().isNotNullOrBlank()) {
                    visibility = View.VISIBLE
                    text = event.getActualFullPrice()
                    setStrikeThrough()
                    setTextColor(context.getColor(R.color.colorMuted))
                    // Plain struck-through price, without badge styling
                    background = null
                    // Clearing the tint and padding removes badge styling that a recycled view may
                    // still carry from an earlier badge row.
                    backgroundTintList = null
                    setPadding(0, 0, 0, 0)
                } else {
                    visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    protected fun ImageView.loadImage(event: Event) {
        if (event.imageUrl.isNotNullOrBlank()) {
            loadImage(event.imageUrl)
        } else {
            // A blank URL still goes through loadImage, with a null source, so the view is bound
            // in either case.
            loadImage(imageSource = null)
        }
    }

    protected fun RecyclerView.ViewHolder.bindClickListener(listings: List<Event>, position: Int, listener: OnItemClickListener) {
        itemView.setOnClickListener { v -> dispatchItemClick(this, listings, position, listener, v) }
    }

    protected fun TextView.setOurPriceText(event: Event) {
        text = event.getActualOurPrice()
        // Sold-out prices are shown in red, and all others in the muted colour.
        if (event.isSoldOut()) {
            setTextColor(context.getColor(R.color.colorRed));
        } else {
            setTextColor(context.getColor(R.color.colorMuted))
        }
    }

    protected fun TextView.setTitleText(event: Event) {
        text = HtmlCompat.fromHtml2(event.title)
    }
}
