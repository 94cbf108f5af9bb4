/*
 * Shows each gift variant from a shared map of variant to chosen count as a row with its option
 * label, name and count, plus buttons that lower or raise that count. Clicks write the new count
 * straight back into the map and then rebind only that row, so the row and anyone else holding the
 * map read the same counts.
 */
package com.garlenex.ui.gifts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.api.bigcommerce.ProductVariant
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.max

class GiftsSelectionAdapter (
    private val selections: ObservableMap<ProductVariant, Int>
    ): RecyclerView.Adapter<GenericViewHolder>() {

    /**
     * This list is fixed once, at construction, in ascending price order. Variants added to the
     * map afterwards get no row, but count changes still show because each bind reads the map.
     */
    private val variants: List<ProductVariant> = selections.map.keys.toList().sortedBy { it.price }

    override fun getItemCount(): Int {
        return variants.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val variant = variants[position]

        holder.itemView.findViewById<TextView>(R.id.b8)?.text = variant.optionValues.firstOrNull()?.label
        holder.itemView.findViewById<TextView>(R.id.h3)?.text = variant.name
        holder.itemView.findViewById<TextView>(R.id.E0)?.text = selections[variant].toString()
        // The decrease button is enabled only for a count above zero; a missing entry counts as
        // zero.
        holder.itemView.findViewById<FloatingActionButton>(R.id.X3)?.isEnabled = (selections[variant] ?: 0) > 0
        holder.itemView.findViewById<FloatingActionButton>(R.id.X3)?.elevation = holder.itemView.context.dpToPx(6).toFloat()
        // The position is captured at bind time so that the click can rebind exactly this row.
        holder.itemView.findViewById<FloatingActionButton>(R.id.X3)?.setOnClickListener { decrementSelection(variant, position, it) }
        holder.itemView.findViewById<FloatingActionButton>(R.id.W4)?.setOnClickListener { incrementSelection(variant, position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558615, parent, false)
        return GenericViewHolder(view)
    }

    private fun decrementSelection(variant: ProductVariant, position: Int, view: View) {
        val num = selections[variant] ?: 0

        // The count is clamped at zero: 0 becomes max(0, -1) = 0, and 3 becomes 2.
        selections[variant] = max(0, num - 1)
        // Rebinding refreshes both the count text and the decrease button's enabled state.
        notifyItemChanged(position)
    }

    private fun incrementSelection(variant: ProductVariant, position: Int, view: View) {
        val num = selections[variant] ?: 0

        // A variant absent from the map starts at 0 and becomes 1.
        selections[variant] = num + 1
        notifyItemChanged(position)
    }
}
