/*
 * Binds Star items into view_item_profile_like rows, taking each row's image, title and subtitle
 * from whichever Event, Venue or Category the star wraps. Row taps and action-icon taps go to the
 * optional listener. ListAdapter compares submitted lists with DIFF_CALLBACK. Binding any of the
 * last ten positions calls onMoreRequestedListener, so the host can load more stars and submit a
 * longer list.
 */
package com.garlenex.ui.likes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter

import com.garlenex.R
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.custom.RoundedImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.loadImage

class StarAdapter(
        private val listener: OnItemClickListener?,
        private val onMoreRequestedListener: () -> Unit
) : ListAdapter<Star, GenericViewHolder>(DIFF_CALLBACK) {

    interface OnItemClickListener {
        fun onItemClick(star: Star)
        fun onActionClick(star: Star)
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        // Holders are recycled and a Category row switches the image to FIT_CENTER, so the scale
        // type is reset here first; otherwise a later Event or Venue bound to that holder would
        // keep FIT_CENTER.
        holder.itemView.findViewById<RoundedImageView>(R.id.image)?.scaleType = ImageView.ScaleType.CENTER_CROP
        getItem(position)?.let { star ->
            star.starrableItem?.let { starrableItem ->
                var imageUrl = ""
                // These empty defaults remain for any other starrable type, so the row gets empty
                // text and an empty image URL instead of a recycled row's values.
                var title = ""
                var subtitle = ""
                when(starrableItem) {
                    is Event -> {
                        imageUrl = starrableItem.imageUrl.orEmpty()
                        title = starrableItem.title.orEmpty()
                        subtitle = starrableItem.venue?.name.orEmpty()
                    }
                    is Venue -> {
                        imageUrl = starrableItem.imageUrl.orEmpty()
                        title = starrableItem.name.orEmpty()
                        val address = starrableItem.address
                        subtitle = "${address?.streetAddress} ${address?.locality} ${address?.region}, ${address?.countryName} ${address?.postalCode}"
                    }
                    is Category -> {
                        imageUrl = starrableItem.imageUrl.orEmpty()
                        subtitle = starrableItem.shortDescription.orEmpty()
                        title = starrableItem.name.orEmpty()
                        holder.itemView.findViewById<RoundedImageView>(R.id.image)?.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                }
                holder.itemView.findViewById<RoundedImageView>(R.id.image)?.apply {
                    loadImage(imageUrl)
                }
                // Only the title is parsed as HTML through HtmlCompat.fromHtml2; the subtitle is
                // set as plain text.
                holder.itemView.findViewById<TextView>(R.id.title)?.text = HtmlCompat.fromHtml2(title)
                holder.itemView.findViewById<TextView>(R.id.subtitle)?.text = subtitle

                // Listeners are set again on each bind so their closures capture the star now at
                // this position, not one from an earlier binding of the same holder.
                holder.itemView.setOnClickListener { handleItemClick(star, it) }
                holder.itemView.findViewById<ImageView>(R.id.action)?.setOnClickListener { handleActionClick(star, it) }
            }
        }

        // This runs on every bind near the end, even when the item is null. With 50 items,
        // positions 40 to 49 each call it, and with fewer than ten items every bind does.
        if (position >= (itemCount - 10)) onMoreRequestedListener()
    }

    private fun handleItemClick(star: Star, view: View) {
        listener?.onItemClick(star)
    }

    private fun handleActionClick(star: Star, view: View) {
        listener?.onActionClick(star)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_profile_like, parent, false)
        return GenericViewHolder(view)
    }
}
