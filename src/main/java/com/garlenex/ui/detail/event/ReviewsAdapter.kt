/*
 * Shows reviews in a diffing list adapter and asks the caller for more when a row near the end is
 * bound. Callers push new snapshots through submitList. The adapter then works out the changes
 * against the previous list with ITEM_CALLBACK and binds each visible row from the current
 * snapshot.
 */
package com.garlenex.ui.detail.event

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garlenex.R
import com.garlenex.model.rest.bean.Review
import com.garlenex.ui.custom.RoundedImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

/**
 * Reviews with equal ids count as the same row, so an update moves or rebinds that row instead of
 * replacing it. Equality on the whole Review decides whether it needs rebinding.
 */
private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<Review>() {
    override fun areItemsTheSame(oldItem: Review, newItem: Review) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Review, newItem: Review) =
        oldItem == newItem
}

class ReviewsAdapter(private val onLoadMoreListener: () -> Unit) :
    ListAdapter<Review, GenericViewHolder>(ITEM_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_review, parent, false)
        return GenericViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.d4)?.text = item.user?.name
        holder.itemView.findViewById<TextView>(R.id.Q0)?.text = item.attendedOn
        // A missing rating shows as zero stars.
        holder.itemView.findViewById<RatingBar>(R.id.y5)?.rating = item.rating ?: 0f
        holder.itemView.findViewById<TextView>(R.id.S5)?.text = item.review

        // Hiding the image when there is no URL also clears a photo left from a recycled row.
        if (isNotNullOrBlank(item.user?.profilePhotoUrl)) {
            holder.itemView.findViewById<RoundedImageView>(R.id.h5)?.visibility = View.VISIBLE
            holder.itemView.findViewById<RoundedImageView>(R.id.h5)
                ?.loadImage(item.user?.profilePhotoUrl)
        } else {
            holder.itemView.findViewById<RoundedImageView>(R.id.h5)?.visibility = View.GONE
        }

        // With 20 items, binding any of positions 15 to 19 calls the listener, and it fires again
        // on each such bind, so it can run several times before new data arrives.
        if (position >= itemCount - 5) {
            onLoadMoreListener()
        }
    }
}
