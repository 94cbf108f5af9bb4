/*
 * Shows listings as cards from the list_event_map layout, reusing the parent's binding and adding
 * width sizing on sw600dp screens.
 */
package com.garlenex.ui.adapter

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlenex.R
import com.garlenex.model.data.ListingItem
import com.garlenex.util.GeneralUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getScreenWidth
import com.garlenex.util.isSw600Dp

class MapListingsAdapter(listings: List<ListingItem>, listener: ListingsAdapter.OnItemClickListener)
    : ListingsAdapter(listings, listener) {
    override fun bindEvent(holder: GenericViewHolder, position: Int) {
        super.bindEvent(holder, position)
        // Runs after super, so the root view gets its own transition name alongside the image and
        // title names set there.
        ViewCompat.setTransitionName(holder.itemView, "layout")
        if (isSw600Dp(holder.itemView.context)) {
            val params = holder.itemView?.layoutParams as? RecyclerView.LayoutParams
            // A single card is the screen width less four times the RecyclerView's start padding;
            // a 1200px screen with 40px padding gives 1040px. That width is skipped while no
            // RecyclerView is attached. Several cards each get the screen width less 3×32dp.
            if (items.size == 1) {
                val recyclerView = recyclerViewRef.get()
                if (recyclerView != null && params != null) {
                    params.width = holder.itemView?.context.getScreenWidth() - recyclerView.paddingStart * 4
                }
            } else if (isSw600Dp(holder.itemView.context)) {
                params?.width = holder.itemView.context.getScreenWidth() - holder.itemView.context.dpToPx(32) * 3
            } else {
                params?.width = holder.itemView.context.getScreenWidth() / 2
            }

            holder.itemView?.layoutParams = params;

            // Called after the width is set, with the holder's current adapter position and a 16dp
            // margin.
            GeneralUtil.fixListEventDimensions(
                    cardView = holder.itemView,
                    position = holder.adapterPosition,
                    totalSize = items.size,
                    margin = holder.itemView.context.dpToPx(16))
        }
    }

    override fun createEventViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return GenericViewHolder(LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_event_map, parent, false)
        )
    }
}
