/*
 * Binds a list of photos to image tiles inflated from one layout, loading each photo's full URL
 * without center cropping. onCreateViewHolder inflates through viewHolder, and onBindViewHolder
 * delegates to the bindItem extension. bindItem loads the image, sets a click handler that opens
 * PhotoActivity with the whole list and the tapped index, and sets horizontal margins by position.
 * The photos list supplies the count, the bound item and the viewer's contents.
 */
package com.garlenex.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.garlenex.R
import com.garlenex.model.rest.bean.Photo
import com.garlenex.ui.PhotoActivity
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

/**
 * Show photos in a list and open them in a media viewer when clicked.
 */
class PhotoAdapter(val photos: ArrayList<Photo>) : RecyclerView.Adapter<GenericViewHolder>() {
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        return holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return viewHolder(parent)
    }

    override fun getItemCount(): Int {
        return photos.count()
    }

    private fun GenericViewHolder.bindItem(position: Int) {
        val photo = photos[position]

        // Both the image load and the click action require a non-blank full URL, so an item
        // without one gets no image loaded here and tapping it does nothing.
        if (photo.fullUrl.isNotNullOrBlank()) {
            val image = itemView?.findViewById<ImageView?>(R.id.image)
            if (image != null) {
                image.loadImage(photo.fullUrl, centerCrop = false)
            }
        }

        itemView?.setOnClickListener { view ->
            if (view != null && photo.fullUrl.isNotNullOrBlank()) {
                // The viewer receives the whole list plus the holder's current adapter position,
                // so it can start on the tapped photo and page through the others.
                val intent = PhotoActivity.Builder(view.context)
                    .withPhotos(photos)
                    .withSelectedPhoto(adapterPosition)
                    .build()
                view.context.startActivity(intent)
            }
        }

        // Spacing between images
        val layoutParams = itemView?.layoutParams as? RecyclerView.LayoutParams
        val context = itemView?.context
        val padding = if (context != null) context.dpToPx(8) else 0
        // Margins are set in every branch so a recycled view never keeps the spacing from its
        // previous position. With padding p and three photos, the first gets (0,0,p,0), the middle
        // (p,0,p,0) and the last (p,0,0,0), so neighbours sit 2p apart and the outer edges stay
        // flush. The single-photo case is tested first because its only item is both first and
        // last.
        when {
            photos.size == 1 -> layoutParams?.setMargins(0,0,0,0)
            position == 0 -> layoutParams?.setMargins(0, 0, padding, 0)
            position == photos.count()-1 -> layoutParams?.setMargins(padding, 0, 0, 0)
            else -> layoutParams?.setMargins(padding,0, padding, 0)
        }
        itemView?.layoutParams = layoutParams
    }

    private fun viewHolder(parent: ViewGroup): GenericViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.view_image, parent, false)
        return GenericViewHolder(view)
    }
}
