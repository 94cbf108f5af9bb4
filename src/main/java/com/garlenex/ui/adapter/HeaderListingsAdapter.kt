/*
 * Extends ListingsAdapter with a header row that spans the whole grid and shows a title, a
 * subtitle and a map button. getItemViewType marks HeaderListingItem entries as HEADER,
 * createEventViewHolder inflates the listings header layout for that type, and bindEvent fills it;
 * every other type is handed to the ListingsAdapter implementations. Map button taps go to
 * listener2, which subclasses set, since the constructor is protected and passes null to the base.
 */
package com.garlenex.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlenex.R
import com.garlenex.helper.PlayServices
import com.garlenex.model.data.ListingItem
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.isMapEnabled

open class HeaderListingsAdapter protected constructor() : ListingsAdapter(null, null) {

    /**
     * Typed as the extended interface so it can receive onHeaderClick; while null, the map button
     * does nothing.
     */
    protected var listener2: HeaderListingsAdapter.OnItemClickListener? = null

    interface OnItemClickListener : ListingsAdapter.OnItemClickListener {
        fun onHeaderClick()
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.get(position) is ListingItem.HeaderListingItem) {
            ListingsAdapter.ItemViewType.HEADER.ordinal
        } else super.getItemViewType(position)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindEvent(holder as GenericViewHolder, position)
    }

    override fun bindEvent(holder: GenericViewHolder, position: Int) {
        if(holder.itemViewType == ListingsAdapter.ItemViewType.HEADER.ordinal) {
            val item = items.get(position) as ListingItem.HeaderListingItem
            // For an item in a StaggeredGridLayoutManager, make it take up all the spans
            holder.itemView?.post {
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                }
            }
            holder.itemView?.let {
                val title: TextView? = it.findViewById(R.id.title)
                if(title != null) {
                    title.text = item.title
                }
            }
            holder.itemView?.let {
                val subTitle: TextView? = it.findViewById(R.id.subtitle)
                if(subTitle != null) {
                    subTitle.text = item.subtitle
                }
            }
            // With Play Services the map button calls onHeaderClick; without them it is hidden.
            if (PlayServices.isAvailable()) {
                holder.itemView?.let {
                    val mapButton: TextView? = it.findViewById(R.id.mapButton)
                    if(mapButton != null) {
                        mapButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                listener2?.onHeaderClick()
                            }
                        })
                    }
                }
            } else {
                holder.itemView?.let {
                    val mapButton: TextView? = it.findViewById(R.id.mapButton)
                    if(mapButton != null) {
                        mapButton.visibility = View.GONE
                    }
                }
            }
            // This runs after either branch above: when the map is enabled, the button's start
            // icon becomes the map-off drawable tinted goldstar_blue.
            holder.itemView?.context?.let {
                if(it.isMapEnabled()) {
                    val mapButton: TextView? = holder.itemView.findViewById(R.id.mapButton)
                    if(mapButton != null) {
                        mapButton.setCompoundDrawablesRelativeWithIntrinsicBounds(it.getTintedDrawable(R.drawable.ic_map_off, it.getColor(R.color.goldstar_blue)), null, null, null)
                    }
                }
            }
        } else {
            super.bindEvent(holder, position)
        }
    }

    override fun createEventViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return if(viewType == ListingsAdapter.ItemViewType.HEADER.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_listings_header, parent, false)
            GenericViewHolder(view)
        } else {
            super.createEventViewHolder(parent, viewType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Routing through createEventViewHolder lets subclasses that override it keep the header
        // handling.
        return createEventViewHolder(parent, viewType)
    }
}
