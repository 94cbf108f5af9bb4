/*
 * Shows a list of ListingItem entries as event cards in a RecyclerView, and every bound position
 * is cast to EventListingItem. onCreateViewHolder inflates a card through createEventViewHolder,
 * and onBindViewHolder fills it through bindEvent; both hooks are open, so subclasses can change
 * the layout or add work per card. setListings diffs the old items against the new ones with
 * ListingsDiffCallback before replacing them, so only changed rows are notified. A weak reference
 * to the attached RecyclerView is kept for subclasses, and ListingsItemDecoration spaces cards in
 * a staggered grid.
 */
package com.garlenex.ui.adapter

import android.graphics.Rect
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.data.ListingItem
import com.garlenex.model.data.ListingItem.EventListingItem
import com.garlenex.model.data.ListingItem.HeaderListingItem
import com.garlenex.model.rest.bean.Event
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.repository
import com.garlenex.util.HtmlCompat
import com.garlenex.util.async
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.styleAsBadge
import java.lang.ref.WeakReference

/**
 * A null listings argument starts the adapter empty, and a null listener makes clicks do nothing.
 */
open class ListingsAdapter(listings: List<ListingItem>?, private val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A weak reference to the recycler view we are attached to
     */
    protected var recyclerViewRef: WeakReference<RecyclerView?> = WeakReference(null)
        /**
         * Only the attach and detach callbacks below change it; subclasses can read it but cannot
         * replace it.
         */
        private set

    /**
     * Assigning this directly skips the diff in setListings, so RecyclerView gets no change
     * notifications from that assignment.
     */
    var items: List<ListingItem> = listings ?: emptyList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only builds holders through
        // createEventViewHolder, which returns a GenericViewHolder.
        bindEvent(holder as GenericViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns true for an empty list and for a list that holds only header or other non-event
     * rows.
     */
    open fun containsNoEvents(): Boolean {
        for (item in items) {
            if (item is ListingItem.EventListingItem) {
                return false
            }
        }
        return true
    }

    override fun getItemViewType(position: Int): Int {
        // Every position reports EVENT, so all rows share one view pool unless a subclass
        // overrides this.
        return ItemViewType.EVENT.ordinal
    }

    /**
     * Callers must only bind positions that hold an EventListingItem, because the cast below
     * throws otherwise. Holders are reused, so each view that can differ between listings is set
     * again on every call.
     */
    open fun bindEvent(holder: GenericViewHolder, position: Int) {
        val itemView = holder.itemView
        if (itemView != null) {
            val card = itemView.findViewById<ImageView>(R.id.eventPic)
            ViewCompat.setTransitionName(card, "image")
            val name = itemView.findViewById<TextView>(R.id.name)
            ViewCompat.setTransitionName(name, "title")
        }
        val eventItem = (items[position] as EventListingItem)
        val listing = eventItem.listing
        // A non-blank URL loads with the event placeholder for loading, error and fallback, and
        // with no cross-fade. Otherwise loadImage still runs with null, so the view is bound again
        // instead of being skipped with the image from the holder's earlier listing.
        if (listing?.imageUrl.isNotNullOrBlank()) {
            val itemView = holder.itemView
            if (itemView != null) {
                val card = itemView.findViewById<ImageView>(R.id.eventPic)
                card?.loadImage(listing?.imageUrl,
                        error = R.drawable.event_img_placeholder,
                        placeholder = R.drawable.event_img_placeholder,
                        fallback = R.drawable.event_img_placeholder,
                        crossFade = false)
            }
        } else {
            holder.itemView?.findViewById<ImageView>(R.id.eventPic)?.loadImage(null, fallback = R.drawable.event_img_placeholder)
        }
        val itemView1 = holder.itemView
        if (itemView1 != null) {
            val name = itemView1.findViewById<TextView>(R.id.name)
            if (name != null) {
                name.text = HtmlCompat.fromHtml2(listing?.title)
            }
        }
        val address = listing?.venue?.address
        val itemView2 = holder.itemView
        if (itemView2 != null) {
            val addressView = itemView2.findViewById<TextView>(R.id.address)
            if (addressView != null) {
                // The format arguments are null when the listing has no venue or address; the
                // resource string decides how they are laid out.
                addressView.text = holder.itemView?.context?.getString(R.string.event_card_venue, listing?.venue?.name, address?.locality, address?.region)
            }
        }
        // The price label is checked in order. A non-blank valueTag wins and shows as a green
        // badge; otherwise a non-blank fullPrice shows in the full-price color with a
        // strike-through; otherwise the label is hidden. A listing with both values shows only
        // valueTag. Visibility is set to VISIBLE again because a reused card may have been GONE.
        if (listing?.valueTag.isNotNullOrBlank()) {
            val itemView3 = holder.itemView
            if (itemView3 != null) {
                val originalPriceView = itemView3.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.visibility = View.VISIBLE
                }
            }
            val itemView4 = holder.itemView
            if (itemView4 != null) {
                val originalPriceView = itemView4.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.text = listing?.valueTag
                }
            }
            val itemView5 = holder.itemView
            if (itemView5 != null) {
                val originalPriceView = itemView5.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.setTextColor(holder.itemView.context.getColor(R.color.goldstar_green))
                }
            }
            val itemView6 = holder.itemView
            if (itemView6 != null) {
                val originalPriceView = itemView6.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.styleAsBadge(listing?.valueTag)
                }
            }
        } else if (listing?.fullPrice.isNotNullOrBlank()) {
            val itemView7 = holder.itemView
            if (itemView7 != null) {
                val originalPriceView = itemView7.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.visibility = View.VISIBLE
                }
            }
            val itemView8 = holder.itemView
            if (itemView8 != null) {
                val originalPriceView = itemView8.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.text = listing?.fullPrice
                }
            }
            val itemView9 = holder.itemView
            if (itemView9 != null) {
                val originalPriceView = itemView9.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.setTextColor(holder.itemView.context.getColor(R.color.full_price_text_color))
                }
            }
            val itemView10 = holder.itemView
            if (itemView10 != null) {
                val originalPriceView = itemView10.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.setStrikeThrough()
                }
            }
        } else {
            val itemView11 = holder.itemView
            if (itemView11 != null) {
                val originalPriceView = itemView11.findViewById<TextView>(R.id.fullPrice)
                if (originalPriceView != null) {
                    originalPriceView.visibility = View.GONE
                }
            }
        }
        val itemView12 = holder.itemView
        if (itemView12 != null) {
            val priceView = itemView12.findViewById<TextView>(R.id.ourPrice)
            if (priceView != null) {
                // Set on every bind, null included, so a reused card never keeps the previous
                // listing's price.
                priceView.text = listing?.ourPrice
            }
        }

        val itemView13 = holder.itemView
        if (itemView13 != null) {
            val starImageView = itemView13.findViewById<StarringImageView>(R.id.favoriteButton)
            if (starImageView != null) {
                // The star is bound first with no loaded value and a count of 0 when the listing
                // has none, so the button has a state before the lookup below finishes.
                starImageView.bindStar(listing, listing?.starsCount ?: 0, null)
            }
        }

        // The loaded star is applied only if the holder's current adapter position still maps to
        // an EventListingItem with an equal listing. When the holder has been rebound, or its
        // position is -1, getOrNull or the safe cast returns null and the result is dropped.
        async(holder.itemView.context) {
                    val star = repository.loadStarFor(listing)
                    val itemView = holder.itemView
                    val current = items.getOrNull(holder.adapterPosition) as? EventListingItem
                    if (itemView != null && current?.listing == listing) {
                        val starImageView = itemView.findViewById<StarringImageView>(R.id.favoriteButton)
                        if (starImageView != null) {
                            starImageView.bindStar(listing, listing?.starsCount ?: 0, star)
                        }
                    }
                }
        val itemView14 = holder.itemView
        if (itemView14 != null) {
            // The item is looked up at click time through adapterPosition, so a card that
            // setListings moved reports its current listing. A click during removal, at position
            // -1, finds no item, and a null listing never reaches the listener.
            itemView14.setOnClickListener{
                if (it != null && it.context != null) {
                    val item = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                    val event = (item as EventListingItem).listing
                    if (event != null) {
                        listener?.onItemClick(event)
                    }
                }
            }
        }
    }

    /**
     * viewType is ignored. The card is inflated without being attached to parent, which leaves
     * RecyclerView to add it.
     */
    open fun createEventViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return GenericViewHolder(LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_event, parent, false)
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held weakly so the adapter does not keep the RecyclerView alive; after detach, get()
        // returns null.
        recyclerViewRef = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerViewRef.clear()
    }

    fun setListings(newListings: List<ListingItem>) {
        // The diff has to run before items is replaced, and items has to be replaced before
        // dispatch, so RecyclerView reads the new list when it reacts to the notifications. For
        // example, going from [A, B] to [B, C] by listing id removes A and inserts C.
        val diffResult = DiffUtil.calculateDiff(ListingsDiffCallback(newListings, items))
        items = newListings.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * The ordinals are the view-type integers, so reordering these constants changes the values
     * returned by getItemViewType.
     */
    enum class ItemViewType {
        EVENT,
        HEADER,
        RECENT_SEARCHES,
        FEATURED_CATEGORIES,
        PRESET_DATES
    }

    interface OnItemClickListener {
        open fun onItemClick(event: Event)
    }

    /**
     * The constructor takes the new list first, and setListings passes the lists in that order.
     */
    class ListingsDiffCallback(private val newEvents: List<ListingItem>, private val oldEvents: List<ListingItem>) : DiffUtil.Callback() {
        /**
         * A row of any of the four non-event kinds matches any row of the same kind, so each kind
         * acts as one fixed row. Event rows match on equal listing ids, and two null ids or two
         * null listings also match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldEntry = oldEvents[oldItemPosition]
            val newEntry = newEvents[newItemPosition]
            return (oldEntry is HeaderListingItem
                    && newEntry is HeaderListingItem)
                    || (oldEntry is ListingItem.FeaturedCategoriesListingItem
                    && newEntry is ListingItem.FeaturedCategoriesListingItem)
                    || (oldEntry is ListingItem.PresetDateListingItem
                    && newEntry is ListingItem.PresetDateListingItem)
                    || (oldEntry is ListingItem.RecentSearchesListingItem
                    && newEntry is ListingItem.RecentSearchesListingItem)
                    || (oldEntry is EventListingItem
                    && newEntry is EventListingItem
                    && oldEntry.listing?.id == newEntry.listing?.id)
        }

        override fun getOldListSize(): Int {
            return oldEvents.size
        }

        override fun getNewListSize(): Int {
            return newEvents.size
        }

        /**
         * DiffUtil only asks this for pairs that areItemsTheSame accepted. Non-event kinds always
         * count as unchanged, and event rows count as changed when their listings differ by
         * equals.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldEntry = oldEvents[oldItemPosition]
            val newEntry = newEvents[newItemPosition]
            return (oldEntry is HeaderListingItem
                    && newEntry is HeaderListingItem)
                    || (oldEntry is ListingItem.FeaturedCategoriesListingItem
                    && newEntry is ListingItem.FeaturedCategoriesListingItem)
                    || (oldEntry is ListingItem.PresetDateListingItem
                    && newEntry is ListingItem.PresetDateListingItem)
                    || (oldEntry is ListingItem.RecentSearchesListingItem
                    && newEntry is ListingItem.RecentSearchesListingItem)
                    || (oldEntry is EventListingItem
                    && newEntry is EventListingItem
                    && oldEntry.listing == newEntry.listing)
        }
    }

    class ListingsItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Offsets apply only to children with staggered-grid params when the layout manager
            // reports at least one span; otherwise the rect stays as the superclass set it.
            if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val space = view.context.dpToPx(4)
                var spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 0
                val itemPosition = parent.getChildAdapterPosition(view)
                val totalItemCount = parent.adapter?.itemCount ?: 0
                // Rows are judged by adapter position. With 2 spans and 5 items, positions 0 and 1
                // form the first row, and 3 and 4 form the last row because 5 − 2 = 3.
                val isFirstRow = itemPosition < spanCount
                val isLastRow = itemPosition >= totalItemCount - spanCount
                if (spanCount > 0) {
                    val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                    // Outer columns get 4×space on their outside edge and space on the inside.
                    // With 2 spans, span 0 gets left 16dp and right 4dp, span 1 gets left 4dp and
                    // right 16dp, and adjacent cards sit 8dp apart. With a single span, the first
                    // branch applies.
                    if (layoutParams.spanIndex == 0) {
                        outRect.left = space * 4
                        outRect.right = space
                    } else if (layoutParams.spanIndex == spanCount - 1) {
                        outRect.left = space
                        outRect.right = space * 4
                    } else {
                        outRect.left = space
                        outRect.right = space
                    }
                    // When one row is both first and last, the first-row branch wins, so it keeps
                    // a bottom gap and gets no top gap.
                    if (isFirstRow) {
                        outRect.top = 0
                        outRect.bottom = space
                    } else if (isLastRow) {
                        outRect.top = space
                        outRect.bottom = 0
                    } else {
                        outRect.top = space
                        outRect.bottom = space
                    }
                }
            }
        }
    }
}
