/*
 * Drives a staggered-grid listing screen whose rows can be a scrolling strip of filter chips, an
 * event-count header, event listings, promo cards or an empty-results message. Each ListingItem
 * subtype maps to a view type, and onCreateViewHolder and onBindViewHolder branch on that same
 * view type to build and fill the matching holder. Every row except a plain listing is made
 * full-span, so it crosses all grid columns. User actions are forwarded to OnClickListener, and
 * binding a listing near the end of the list asks OnMoreListener for more data. A DiffUtil
 * callback decides which rows are kept, moved or rebound when a new list is submitted.
 */
package com.garlenex.ui.listings

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.repository
import com.garlenex.ui.custom.StarringChip
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.OnImageLoadedListener
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.logDebug
import com.garlenex.util.setHorizontalPadding
import com.garlenex.util.setTextOrHide
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.styleAsBadge
import com.google.android.material.chip.ChipGroup
import androidx.core.view.isVisible

/**
 * Both listeners are fixed at construction. Every holder and companion helper reaches the screen
 * only through onClickListener, which is why that one is public.
 */
class ListingsAdapter(
    val onClickListener: OnClickListener,
    private val onMoreListener: OnMoreListener
) : ListAdapter<ListingItem, GenericViewHolder>(itemCallback) {

    /**
     * Read only in EventCountViewHolder's init, so changing it affects header holders created
     * afterwards and leaves an already-built header unchanged.
     */
    var sortMapHidden = false

    /**
     * View-type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder. Only
     * distinct values matter here; 4 is simply unused.
     */
    private val viewTypeFilters = 1
    private val viewTypeEventCount = 2
    private val viewTypeListing = 3
    private val viewTypeEmpty = 5
    private val viewTypePromo = 6

    override fun getItemViewType(position: Int): Int {
        // Any subtype not named here, such as ListingItem.Listing, falls to the listing view type.
        // The bind step then casts it to Listing, so a new subtype must get its own branch.
        return getItem(position).let { item ->
            when (item) {
                is ListingItem.Filters -> viewTypeFilters
                is ListingItem.EventCount -> viewTypeEventCount
                is ListingItem.Empty -> viewTypeEmpty
                is ListingItem.Promo -> viewTypePromo
                else -> viewTypeListing
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        // Filters row: a HorizontalScrollView holding one single-line ChipGroup. Chips are added
        // at bind time, not here.
        return if (viewType == viewTypeFilters) {
            val horizontalScrollView = HorizontalScrollView(parent.context).apply {
                val margin = context.dpToPx(8)
                // Full span keeps the chip strip across every grid column instead of in one cell.
                layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                ).also { it.isFullSpan = true }
                setHorizontalPadding(margin)
                // With clipToPadding off, chips scroll into the 8dp side padding instead of being
                // cut at its edge.
                clipToPadding = false
                isHorizontalScrollBarEnabled = false
            }
            // The ChipGroup must be the first and only child of the scroll view, because
            // FiltersViewHolder finds it with getChildAt(0).
            ChipGroup(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
                isSingleLine = true
                val margin = context.dpToPx(8)
                // Vertical padding is half the horizontal one, e.g. 8dp sides and 4dp top and
                // bottom. Clipping is turned off so chip elevation shadows are not cut off.
                setPadding(margin, margin / 2, margin, margin / 2)
                clipToPadding = false
                clipChildren = false
                horizontalScrollView.addView(this)
            }
            FiltersViewHolder(horizontalScrollView)
        } else if (viewType == viewTypeEventCount) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_event_header_card, parent, false).apply {
                    val margin = context.dpToPx(16)
                    layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        MATCH_PARENT,
                        WRAP_CONTENT
                    ).also {
                        it.isFullSpan = true
                        // The header gets 16dp side and bottom margins but no top margin, unlike
                        // the empty card below, which gets 16dp on all four sides.
                        it.setMargins(margin, 0, margin, margin)
                    }
                }
            EventCountViewHolder(view)
        } else if (viewType == viewTypeEmpty) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_event_empty, parent, false).apply {
                    val margin = context.dpToPx(16)
                    layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        MATCH_PARENT,
                        WRAP_CONTENT
                    ).also {
                        it.isFullSpan = true
                        it.setMargins(margin, margin, margin, margin)
                    }
                }
            EmptyViewHolder(view)
        } else if (viewType == viewTypePromo) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_promo_card, parent, false).apply {
                    val margin = context.dpToPx(16)
                    layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        MATCH_PARENT,
                        WRAP_CONTENT
                    ).also {
                        it.isFullSpan = true
                        it.setMargins(margin, 0, margin, margin)
                    }
                }
            PromoViewHolder(view)
        } else {
            // Listing rows keep the layout's own params and occupy a single span, which lets them
            // flow into grid columns.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_listing_item, parent, false)
            ListingViewHolder(view)
        }
    }

    inner class FiltersViewHolder(v: View) : GenericViewHolder(v) {
        /**
         * Relies on the view tree built in onCreateViewHolder for the filters type.
         */
        val chipGroup: ChipGroup = (itemView as ViewGroup).getChildAt(0) as ChipGroup
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        // Branches on the holder's view type, so each cast below matches the item class chosen in
        // getItemViewType.
        val item = getItem(position)
        val viewType = holder.itemViewType
        if (viewType == viewTypeFilters) {
            val filters = item as ListingItem.Filters
            val chipGroup = (holder as FiltersViewHolder).chipGroup
            // Chips are rebuilt from scratch on each bind, so a recycled strip never keeps chips
            // from the previous filters list.
            chipGroup.removeAllViews()
            filters.filters.forEach { item ->
                StarringChip(chipGroup.context).apply {
                    text = item.name
                    textSize = 14f
                    isCheckable = false
                    isCheckedIconVisible = false
                    isCloseIconVisible = true
                    setTextColor(context.getColor(R.color.vantaBlack))
                    setCloseIconResource(R.drawable.ic_close)
                    closeIconTint = null
                    closeIconSize = context.dpToPx(32).toFloat()
                    closeIconEndPadding = 0f
                    chipEndPadding = 0f
                    textEndPadding = context.dpToPx(8).toFloat()
                    chipBackgroundColor = ColorStateList.valueOf(context.getColor(R.color.steamGray))
                    elevation = context.dpToPx(4).toFloat()
                    typeface = ResourcesCompat.getFont(context, R.font.sf_pro_display_medium)
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCornerSizes(context.dpToPx(8).toFloat()).build()
                    clipToOutline = true
                    // Only category facets bind a star, with a count of 0 passed in. Every other
                    // facet has its chip icon cleared.
                    if (item is FilterItem.Facet.Category) {
                        bindStar(item, 0, item.star)
                    } else {
                        chipIcon = null
                    }
                    // The chip is taken out of the group right away in onFilterChipRemoved, before
                    // the listener updates the filter list.
                    setOnCloseIconClickListener { onFilterChipRemoved(chipGroup, this, this@ListingsAdapter, item, it) }
                    chipGroup.addView(this)
                }
            }
        } else if (viewType == viewTypeEventCount) {
            // getQuantityString picks the plural form from eventCount and also formats the number
            // into the text, e.g. a count of 1 versus 12.
            val eventCount = (item as ListingItem.EventCount).count
            (holder as EventCountViewHolder).countText.text =
                holder.itemView.resources.getQuantityString(R.plurals.plurals_event_count, eventCount, eventCount)
        } else if (viewType == viewTypeEmpty) {
            val query = (item as ListingItem.Empty).query
            val territoryName = item.territoryName
            val m = (holder as EmptyViewHolder).messageText
            // A non-blank query selects the message that names both the query and the territory.
            // Otherwise only the territory is named.
            val text = if (query.isNotNullOrBlank()) {
                val text = holder.itemView.context.getString(R.string.goldstar_empty_results_found_with_search_specific, query, territoryName)
                val span = SpannableStringBuilder(text)
                // The span runs from the first double quote to just past the last, so a text like
                // the word jazz in quotes is grayed with its quotes. If only one quote exists,
                // endIndex is index + 1 and only that single character is colored. With no quote,
                // there is no span.
                val index = span.indexOf('"')
                if (index > -1) {
                    val endIndex = span.lastIndexOf('"') + 1
                    if (endIndex > index) {
                        val color = holder.itemView.context.getColor(R.color.gray)
                        span.setSpan(
                            ForegroundColorSpan(color),
                            index,
                            endIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
                span
            } else {
                holder.itemView.context.getString(R.string.goldstar_empty_results_found_with_other_territory, territoryName)
            }
            // messageText comes from findViewById and is handled as nullable, so a layout without
            // it just skips the text.
            m?.text = text
        } else if (viewType == viewTypePromo) {
            val card = (item as ListingItem.Promo).card
            val holder = holder as PromoViewHolder
            // The shimmer is shown again on every bind, because a recycled holder may have hidden
            // it for an earlier card. It is hidden only on a successful load; on failure it stays
            // up and a debug line is logged.
            holder.shimmerLayout?.isVisible = true

            // need to use a listener here to hide the shimmer effect
            holder.backgroundImage?.loadImage(card.backgroundImageUrl, onImageLoadedListener = object : OnImageLoadedListener {
                override fun onLoadSucceeded(drawable: Drawable?): Boolean {
                    holder.shimmerLayout?.isVisible = false
                    return false
                }

                override fun onFailure(exception: Exception?): Boolean {
                    logDebug("Error loading image from ${card.backgroundImageUrl}")
                    return false
                }
            })
            // The position is read when clicked and passed along.
            holder.itemView.setOnClickListener {
                // The position is read from holder.adapterPosition inside the click, not from the
                // bind-time position, so it reflects later moves. onPromoClicked passes it on
                // reduced by one.
                onPromoClicked(this@ListingsAdapter, card, holder.adapterPosition, it)
            }
        } else {
            val listing = item as ListingItem.Listing
            val event = listing.event

            val holder = holder as ListingViewHolder

            holder.imageView?.setImageDrawable(null) // this prevents the previous image from being reused and flashing
            if (event.imageUrl.isNotNullOrBlank()) {
                holder.imageView?.loadImage(event.imageUrl, centerCrop = false)
            }

            // The title is parsed as HTML, so entities and tags in event.title are rendered, not
            // shown literally.
            holder.titleText?.text = HtmlCompat.fromHtml2(event.title)

            holder.locationText?.setTextOrHide(event.getLocationNameWithVenueName())

            val discountText = holder.discountText
            if (discountText != null) {
                // Discount label rules, checked in order. Sold-out or free-offer events hide it. A
                // non-blank valueTag shows as a badge. A full price equal to our price, or equal
                // to "n/a", hides it. Any other non-blank full price shows struck through.
                // Otherwise it is hidden. For example, full 50 and ours 35 shows 50 struck
                // through.
                if (!event.isSoldOut() && !event.hasFreeOffers) {
                    if (event.valueTag.isNotNullOrBlank()) {
                        discountText.isVisible = true
                        discountText.styleAsBadge(event.valueTag)
                    } else if (event.getActualFullPrice() == event.getActualOurPrice() || event.getActualFullPrice() == "n/a") {
                        discountText.isVisible = false
                    } else if (event.getActualFullPrice().isNotNullOrBlank()) {
                        // Each style is reset explicitly because a recycled view may still carry
                        // badge background, tint and padding from styleAsBadge.
                        discountText.apply {
                            isVisible = true
                            text = event.getActualFullPrice()
                            setStrikeThrough()
                            setTextColor(context.getColor(R.color.vantaBlack))
                            background = null
                            backgroundTintList = null
                            setPadding(0, 0, 0, 0)
                        }
                    } else {
                        discountText.isVisible = false
                    }
                } else {
                    discountText.isVisible = false
                }
            }

            holder.priceText?.apply {
                text = event.getActualOurPrice()
                // Sold-out listings show their price in the lighter pure80 color. Every other
                // listing resets it to vantaBlack, so a recycled holder does not keep the wrong
                // color.
                if (event.isSoldOut()) {
                    setTextColor(context.getColor(R.color.pure80))
                } else {
                    setTextColor(context.getColor(R.color.vantaBlack))
                }
            }

            holder.starButton?.bindStar(event, event.starsCount, event.star)

            // A new listener is set on each bind, so the toggle is tied to the event now shown.
            // Analytics fire only when starring, not when unstarring, and send 0 as the user id
            // when there is no current user.
            holder.starButton?.onStarToggleListener = object : StarringHelper.OnStarToggleListener {
                override fun onStarToggled(starrable: Starrable?, isStarring: Boolean) {
                    if (isStarring) {
                        repository.getCurrentUser()?.id.also { id ->
                            analytics.snowplow.trackEventStarred(event.id, id ?: 0)
                        }
                    }
                }
            }

            // Every bind of a listing in the last ten positions calls onLoadMore. For example,
            // with 30 items, positions 20 to 29 trigger it. Non-listing rows never trigger it.
            if (position >= itemCount - 10) {
                onMoreListener.onLoadMore()
            }
        }
    }

    companion object {
        private val itemCallback = object : DiffUtil.ItemCallback<ListingItem>() {
            override fun areItemsTheSame(oldItem: ListingItem, newItem: ListingItem): Boolean {
                // Listings match by event id. Every other row type matches by class alone, so at
                // most one filters, header, empty or promo row is tracked per type.
                return if (oldItem is ListingItem.Listing && newItem is ListingItem.Listing) {
                    oldItem.event.id == newItem.event.id
                } else {
                    oldItem::class == newItem::class
                }
            }

            override fun areContentsTheSame(oldItem: ListingItem, newItem: ListingItem): Boolean {
                // Pairs not listed here, including two Empty rows, count as changed and are always
                // rebound.
                return when {
                    oldItem is ListingItem.Filters && newItem is ListingItem.Filters -> oldItem.filters == newItem.filters
                    oldItem is ListingItem.EventCount && newItem is ListingItem.EventCount -> oldItem.count == newItem.count
                    oldItem is ListingItem.Listing && newItem is ListingItem.Listing -> oldItem.event == newItem.event
                    oldItem is ListingItem.Promo && newItem is ListingItem.Promo -> oldItem.card == newItem.card
                    else -> false
                }
            }
        }

        private fun onFilterChipRemoved(
            chipGroup: ChipGroup,
            chip: StarringChip,
            adapter: ListingsAdapter,
            item: FilterItem.Facet,
            view: View
        ) {
            // Removing the chip view directly means the change shows without waiting for a new
            // list submission.
            chipGroup.removeView(chip)
            adapter.onClickListener.removeFilter(item)
        }

        private fun onPromoClicked(adapter: ListingsAdapter, card: PromoCard, adapterPosition: Int, view: View) {
            // Hands the listener adapterPosition - 1, e.g. a promo at adapter position 3 is
            // reported as 2.
            adapter.onClickListener.onPromoClick(card, adapterPosition - 1)
        }
    }

    inner class EventCountViewHolder(v: View) : GenericViewHolder(v) {
        val countText = v.findViewById<TextView>(R.id.countText)
        private val sortButton = v.findViewById<View>(R.id.sortButton)
        private val mapButton = v.findViewById<View>(R.id.mapButton)

        /**
         * Click listeners are set once per holder here, not per bind. They reach the adapter
         * through onClickListener only when the buttons are shown.
         */
        init {
            if (sortMapHidden) {
                sortButton.isVisible = false
                mapButton.isVisible = false
            } else {
                sortButton.setOnClickListener {
                    onSortButtonClick(this@ListingsAdapter, it)
                }
                mapButton.setOnClickListener {
                    onMapButtonClick(this@ListingsAdapter, it)
                }
            }
        }

        private fun onSortButtonClick(adapter: ListingsAdapter, view: View) {
            adapter.onClickListener.onSortClick()
        }

        private fun onMapButtonClick(adapter: ListingsAdapter, view: View) {
            adapter.onClickListener.onMapClick()
        }
    }

    inner class ListingViewHolder(v: View) : GenericViewHolder(v) {
        val imageView = v.findViewById<ImageView>(R.id.imageView)
        val titleText = v.findViewById<TextView>(R.id.titleText)
        val locationText = v.findViewById<TextView>(R.id.locationText)
        val priceText = v.findViewById<TextView>(R.id.priceText)
        val discountText = v.findViewById<TextView>(R.id.discountText)
        val starButton = v.findViewById<StarringImageView>(R.id.starButton)

        /**
         * Set once per holder. The item is looked up at click time, so the listing clicked is the
         * one bound at that moment.
         */
        init {
            itemView.setOnClickListener {
                onItemClick(this@ListingsAdapter, this, it)
            }
        }

        private fun onItemClick(adapter: ListingsAdapter, holder: ListingViewHolder, view: View) {
            // Ignores clicks while the holder has no adapter position, such as during removal. The
            // safe cast skips items that are not listings.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return
            (adapter.getItem(holder.adapterPosition) as? ListingItem.Listing)?.event?.also {
                adapter.onClickListener.onEventClick(it)
            }
        }
    }

    inner class EmptyViewHolder(v: View) : GenericViewHolder(v) {
        val messageText = v.findViewById<TextView>(R.id.messageText)

        init {
            // The empty layout's image is hidden and its button relabelled for this screen, once
            // per holder.
            v.findViewById<View>(R.id.emptyImage)?.isVisible = false
            v.findViewById<Button>(R.id.button).apply {
                setText(R.string.button_text_enter_new_search_location)
                setOnClickListener {
                    onButtonClick(this@ListingsAdapter, it)
                }
            }
        }

        private fun onButtonClick(adapter: ListingsAdapter, view: View) {
            adapter.onClickListener.onEmptyButtonClick()
        }
    }

    inner class PromoViewHolder(v: View) : GenericViewHolder(v) {
        val backgroundImage = v.findViewById<ImageView>(R.id.backgroundImage)
        val shimmerLayout = v.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)
    }

    /**
     * Implemented by the host screen. This adapter calls onEmptyButtonClick, onEventClick,
     * onMapClick, onPromoClick, onSortClick and removeFilter through it.
     */
    interface OnClickListener {
        fun onEventClick(event: Event)
        fun removeFilter(item: FilterItem.Facet)
        fun onSortClick()
        fun onMapClick()
        fun onPromoClick(card: PromoCard, adapterPosition: Int)
        fun onEmptyButtonClick()
    }

    interface OnMoreListener {
        fun onLoadMore()
    }

    /**
     * Adds a 16dp right offset only to listing cells in the last grid column. With 2 spans, a cell
     * at spanIndex 1 gets it and spanIndex 0 gets none. Without a StaggeredGridLayoutManager,
     * spanCount is 0, the target index is -1, and no cell gets an offset.
     */
    class EndMarginDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 0
            val viewHolder = parent.getChildViewHolder(view)
            // spanIndex is read from the layout params, so it holds whatever value the layout
            // manager last assigned to this view.
            val position = ((view.layoutParams) as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex
            if (viewHolder is ListingViewHolder && position != null && position == spanCount - 1) {
                outRect.set(0, 0, view.context.dpToPx(16), 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
