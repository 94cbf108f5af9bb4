/*
 * Binds suggested category items to tiles showing an image, a name and an optional background
 * color, and grays out tiles whose item is not selected. Clicks are forwarded to the optional
 * listener with the holder's current adapter position. The owner therefore decides how selection
 * changes, and it must update the items and rebind before the gray state changes. setItemSelected
 * applies or removes a zero-saturation layer on the whole item view.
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
import com.garlenex.model.data.SuggestedCategoryItem
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.tint

/**
 * Show suggested categories.
 *
 * @param categories The list of categories to show.
 * @param listener   Called whenever a category is clicked.
 */
class SuggestedCategoryAdapter(private val categories: List<SuggestedCategoryItem>,
                               val listener: OnItemClickListener?):
        RecyclerView.Adapter<GenericViewHolder>() {
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return viewHolder(parent)
    }

    override fun getItemCount(): Int {
        return categories.count()
    }

    private fun GenericViewHolder.bindItem(position: Int) {
        val suggestedCategoryItem = categories[position]

        itemView?.findViewById<ImageView>(R.id.image)?.loadImage(suggestedCategoryItem.category?.imageUrl)

        // shortName wins whenever it is non-null, even if blank; name is used only when shortName
        // is null.
        itemView?.findViewById<TextView>(R.id.name)?.text = if (suggestedCategoryItem.category?.shortName != null) {
            suggestedCategoryItem.category?.shortName
        } else {
            suggestedCategoryItem.category?.name
        }

        // bgcolor is stored without a leading hash, so a value of FF8800 becomes #FF8800;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // transparent branch clears any color left by a previously bound item.
        if (isNotNullOrBlank(suggestedCategoryItem.category?.bgcolor)) {
            itemView?.setBackgroundColor(Color.parseColor("#${suggestedCategoryItem.category?.bgcolor}"))
        } else {
            itemView?.setBackgroundColor(Color.TRANSPARENT)
        }

        // Give the favorite icon a white circle background.
        var favoriteCircle = itemView?.findViewById<ImageView>(R.id.favoriteIcon)
        // A circle drawable is fetched and tinted white on each bind. If the item view has no
        // context or the drawable lookup yields null, the chain yields null and that null is what
        // gets assigned.
        favoriteCircle?.background = itemView?.context
                ?.let { it.getDrawableCompat(R.drawable.circle_background) }
                ?.let { it.tint(Color.WHITE) }

        // Gray out the item if it is not selected by the user
        setItemSelected(itemView, suggestedCategoryItem.isSelected)

        // With a null listener, taps do nothing.
        itemView?.setOnClickListener {
            // Forward the click information back to the parent controller
            listener?.onItemClick(it, adapterPosition)
        }
    }

    private fun viewHolder(parent: ViewGroup): GenericViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(
                R.layout.list_suggested_category,
                parent,
                false)

        return GenericViewHolder(view)
    }

    /**
     * Removing the layer for selected items matters because a recycled view may still carry the
     * grayscale layer from an earlier bind.
     */
    @SuppressLint("NewApi")
    private fun setItemSelected(view: View?, selected: Boolean) {
        // Selected items are shown in full color
        if (selected) {
            view?.setLayerType(View.LAYER_TYPE_NONE, null)
        } else {
            // Deselected items are shown in grayscale
            val matrix = ColorMatrix()
            // Saturation 0 maps every color to its gray level. The filter takes effect through the
            // paint of a hardware layer, so it grays everything the view draws, including its
            // children.
            matrix.setSaturation(0F)

            val filter = ColorMatrixColorFilter(matrix)
            val paint = Paint()
            paint.colorFilter = filter

            view?.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
    }
}
