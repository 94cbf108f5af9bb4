/*
 * Binds event listings into horizontally sized list items for a map screen. The adapter keeps a
 * weak reference to the RecyclerView it is attached to. After filling each row's views, it posts a
 * width update that reads that RecyclerView's size. Items get a fixed 320dp on screens of at least
 * 600dp, most of the parent's usable width when there are several items, and the full parent width
 * otherwise.
 */
package com.garlenex.ui.listings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.ui.custom.RoundedImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.isSw600Dp
import java.lang.ref.WeakReference

class MapListingsAdapter(listings: List<Event>, listener: ListingsBaseAdapter.OnItemClickListener) : ListingsBaseAdapter<GenericViewHolder>(listings, listener) {
    companion object {
        /**
         * Worked example at 3x density, where 16dp is 48px: a 1080px RecyclerView with no padding
         * gives items a width of 1080 - 3 * 48 = 936px. The value is written back to the view's
         * layout params, which makes it take effect on the next layout pass.
         */
        private fun updateItemWidth(holder: GenericViewHolder, adapter: MapListingsAdapter) {
            val parentPadding = holder.itemView.context.dpToPx(16)
            val itemLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            if (isSw600Dp(holder.itemView.context)) {
                itemLayoutParams.width = holder.itemView.context.dpToPx(320)
            } else if (adapter.itemCount > 1) {
                val recylerView = adapter.recyclerViewRef.get()
                // The width is 0 before the first layout, and the reference is empty before attach
                // or after detach. In either case the item falls back to MATCH_PARENT instead of
                // getting a negative or stale width.
                if (null != recylerView && recylerView.width > 0) {
                    val usableWidth = recylerView.width - recylerView.paddingStart - recylerView.paddingEnd
                    itemLayoutParams.width = usableWidth - (parentPadding * 3)
                } else {
                    itemLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            } else {
                itemLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            holder.itemView.layoutParams = itemLayoutParams
        }
    }

    /**
     * Held weakly so the adapter does not keep a detached RecyclerView alive. It starts empty, so
     * width updates fall back to MATCH_PARENT until attach.
     */
    private var recyclerViewRef: WeakReference<RecyclerView?> = WeakReference(null)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerViewRef = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Posted width updates that run after detach find the reference empty and use
        // MATCH_PARENT.
        recyclerViewRef.clear()
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = listings[position]

        holder.itemView.findViewById<RoundedImageView>(R.id.D1)?.let { imageView ->
            imageView.loadImage(item)
        }

        holder.itemView.findViewById<TextView>(R.id.d4)?.let { textView ->
            textView.setTitleText(item)
        }

        holder.itemView.findViewById<TextView>(R.id.j)?.let { textView ->
            textView.setLocationText(item)
        }

        holder.itemView.findViewById<TextView>(R.id.j2)?.let { textView ->
            textView.bindValueOrFullPrice(item)
        }

        holder.itemView.findViewById<TextView>(R.id.D4)?.let { textView ->
            textView.setOurPriceText(item)
        }

        holder.bindClickListener(listings, position, listener)

        // Width depends on the RecyclerView's measured size, so wait for layout
        holder.itemView.post {
            // The runnable reads itemCount and the RecyclerView width when it runs, not when the
            // row was bound.
            updateItemWidth(holder, this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params that updateItemWidth casts to MarginLayoutParams.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_listing_map, parent, false)
        return GenericViewHolder(view)
    }
}
