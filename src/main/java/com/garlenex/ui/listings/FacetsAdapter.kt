/*
 * Shows facets as checkboxes built in code, one row per facet, and keeps the shared selectedFacets
 * list in step with what the user ticks. Each label is the facet title, followed by its count in
 * parentheses unless hasPriceRanges reports that the whole list holds price ranges. A tick or
 * untick first updates selectedFacets and then calls the listener, so the listener already sees
 * the changed list.
 */
package com.garlenex.ui.listings

import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox

import com.garlenex.model.rest.hal.custom.FacetHalLink
import com.garlenex.ui.listings.search.hasPriceRanges
import com.garlenex.util.dpToPx
import com.garlenex.util.GenericViewHolder

class FacetsAdapter(
    private var allFacets: List<FacetHalLink>,
    val selectedFacets: ArrayList<FacetHalLink>,
    private val typeface: Typeface?,
    val listener: OnFacetClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnFacetClickListener {
        fun onFacetSelected(facet: FacetHalLink)
        fun onFacetDeselected(facet: FacetHalLink)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        createFacetView(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindFacetView(holder as GenericViewHolder, position)

    override fun getItemCount() = allFacets.size

    fun createFacetView(parent: ViewGroup, viewType: Int) =
        GenericViewHolder(
            AppCompatCheckBox(parent.context).apply {
                // set params
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // set padding
                val paddingTopBotton = context.dpToPx(8)
                // Keeps the checkbox's own left and right padding and sets only top and bottom to
                // 8dp.
                setPadding(paddingLeft, paddingTopBotton, paddingRight, paddingTopBotton)

                // set color
                setTextColor(Color.parseColor("#1a1a1a"))

                // set font
                this@FacetsAdapter.typeface?.let { setTypeface(it) }
            }
        )

    fun bindFacetView(holder: GenericViewHolder, position: Int) {
        allFacets[position].let { item ->
            // get view and check its type
            val view = holder.itemView
            // Any view that is not a CheckBox leaves this null, so every later step quietly does
            // nothing for that row.
            val checkbox = if (view is CheckBox) view else null

            checkbox?.text = "${item.title}"

            // append the facet count unless the facets are price ranges
            val shouldAddTotal = !allFacets.hasPriceRanges()
            if (shouldAddTotal) {
                checkbox?.let {
                    it.text = "${it.text} (${item.count})"
                }
            }
            // The old listener must be cleared first: on a recycled row, setting isChecked would
            // otherwise fire the previous facet's listener and add or remove the wrong item.
            checkbox?.setOnCheckedChangeListener(null)
            // The match uses FacetHalLink's equals.
            checkbox?.isChecked = selectedFacets.contains(item)

           checkbox?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    this.selectedFacets.add(item)
                    listener.onFacetSelected(item)
                } else {
                    // ArrayList.remove drops only the first equal entry, so a duplicate would stay
                    // in the list.
                    this.selectedFacets.remove(item)
                    listener.onFacetDeselected(item)
                }
            }
        }
    }
}
