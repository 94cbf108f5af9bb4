/*
 * Shows a row of slideshow thumbnails, marks one as selected and passes each tap, with the item
 * and its position, to the caller. A tap does not change the selection: the caller calls
 * setSelectedPosition, which rebinds only the old and new positions so their overlays swap.
 */
package com.garlenex.ui.detail.event

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.SlideshowMedia
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.loadImage

class MediaAdapter(private val media: List<SlideshowMedia>, private val onClickListener: (SlideshowMedia, Int) -> Unit) : RecyclerView.Adapter<GenericViewHolder>() {
    /**
     * Starts at 0, so the first thumbnail shows as selected before setSelectedPosition is ever
     * called.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int  = media.size

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val m = media[position]
        // Only these two type values set the image and the play icon; any other type leaves both
        // views as a recycled holder last had them.
        when (m.type) {
            "Image" -> {
                holder.itemView.findViewById<ImageView>(R.id.mediaImage)?.let { it.loadImage(m.url)}
                holder.itemView.findViewById<ImageView>(R.id.playIcon)?.visibility = View.GONE
            }
            "YoutubeVideo" -> {
                // A video has no url here, so its thumbnail is fetched from the YouTube image host
                // by videoId, and the play icon is shown to mark it as a video.
                holder.itemView.findViewById<ImageView>(R.id.mediaImage)?.let { it.loadImage("https://img.youtube.com/vi/${m.videoId}/0.jpg") }
                holder.itemView.findViewById<ImageView>(R.id.playIcon)?.visibility = View.VISIBLE
            }
        }
        // The overlay is cleared to null on the selected item because holders are recycled and may
        // still carry the overlay from an earlier bind.
        if (position != selectedPosition) {
            holder.itemView.foreground = ColorDrawable(Color.parseColor("#88ffffff"))
        } else {
            holder.itemView.foreground = null
        }
        // The position is captured when the item is bound, so the callback reports the position
        // the item had at that bind.
        holder.itemView.setOnClickListener {
            onClickListener(m, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder =
        GenericViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_media_thumbnail, parent, false))

    fun setSelectedPosition(position: Int) {
        // Example: moving from 2 to 5 rebinds items 2 and 5 only, while passing the current
        // position rebinds nothing.
        if (selectedPosition != position) {
            val old = selectedPosition
            selectedPosition = position
            notifyItemChanged(old)
            notifyItemChanged(position)
        }
    }
}
