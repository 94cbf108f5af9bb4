/*
 * Binds suggested venue items to tiles showing the venue image, its name and a "locality, region"
 * line, and grays out tiles whose item is not selected. Each click goes to the optional listener
 * with the holder's current adapter position, leaving selection changes to the owner. The selected
 * state is applied by switching the item view's layer between none and a hardware layer with a
 * zero-saturation color filter.
 */
package com.garlenex.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.data.SuggestedVenueItem
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.loadImage
import com.garlenex.util.tint

class SuggestedVenueAdapter(private val venues: List<SuggestedVenueItem>,
                               val listener: OnItemClickListener?):
        RecyclerView.Adapter<GenericViewHolder>() {
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return viewHolder(parent)
    }

    override fun getItemCount(): Int {
        return venues.count()
    }

    private fun GenericViewHolder.bindItem(position: Int) {
        val item = venues[position]

        // The venue image is loaded without center cropping, unlike the default used for QR codes.
        itemView?.findViewById<ImageView?>(R.id.image)?.loadImage(item.venue?.imageUrl, centerCrop = false)
        itemView?.findViewById<TextView?>(R.id.name)?.text = item.venue?.name
        itemView?.findViewById<TextView?>(R.id.city)?.text = "${item.venue?.address?.locality}, ${item.venue?.address?.region}"

        // Give the favorite icon a white circle background.
        val favoriteCircle = itemView?.findViewById<ImageView>(R.id.favoriteIcon)
        // The white circle behind the favorite icon is rebuilt on every bind. If the context or
        // drawable is missing, the chain yields null and the background is cleared.
        favoriteCircle?.background = itemView?.context
                ?.let { it.getDrawableCompat(R.drawable.circle_background) }
                ?.let { it.tint(Color.WHITE) }


        // Gray out the item if it is not selected by the user
        setItemSelected(itemView, item.isSelected)

        // Reports the holder's position at click time, which can differ from the position captured
        // at bind time after items move.
        itemView?.setOnClickListener {
            // Forward the click information back to the parent controller
            listener?.onItemClick(it, adapterPosition)
        }
    }

    private fun viewHolder(parent: ViewGroup): GenericViewHolder {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.list_suggested_venue, parent, false)

        return GenericViewHolder(
            view
        )
    }

    /**
     * Both branches set the layer type, so a recycled view loses a grayscale layer it no longer
     * needs.
     */
    @SuppressLint("NewApi")
    private fun setItemSelected(view: View?, selected: Boolean) {
        // Selected items are shown in full color
        if (selected) {
            view?.setLayerType(View.LAYER_TYPE_NONE, null)
        } else {
            // Deselected items are shown in grayscale
            val matrix = ColorMatrix()
            // Zero saturation turns the output gray. As the paint of a hardware layer, the filter
            // covers the whole item view and its children.
            matrix.setSaturation(0F)

            val filter = ColorMatrixColorFilter(matrix)
            val paint = Paint()
            paint.colorFilter = filter

            view?.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
    }
}
