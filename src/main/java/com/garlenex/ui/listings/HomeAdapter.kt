/*
 * Renders the home screen as a vertical list of sections, each row holding a header, an optional
 * "view all" link and a horizontal inner RecyclerView. onBindViewHolder picks an inner adapter by
 * section subtype: events, categories or promos. onCreateViewHolder gives each inner list a
 * recycled-view pool shared by rows of the same kind. The event and promo adapters size their
 * cards through updateItemWidth once the view has been posted, and the category adapter asks the
 * view model for more items as its end comes into view. captureScrollPositions reads inner offsets
 * keyed by section type, the same shape as scrollPositions, which onBindViewHolder applies once
 * per section.
 */
package com.garlenex.ui.listings

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.EventCategoryAdapter
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.OnImageLoadedListener
import com.garlenex.util.dpToPx
import com.garlenex.util.isSw600Dp
import com.garlenex.util.loadImage
import com.garlenex.util.logError
import com.garlenex.util.setHtmlText

/**
 * sections is read-only here: the adapter only indexes into it and never adds, removes or reorders
 * rows.
 */
class HomeAdapter(
    private val sections: List<ContentSection>,
    private val lifecycle: LifecycleOwner,
    private val viewModel: HomeViewModel,
    private val onEventClickListener: (Event) -> Unit,
    private val onViewAllClickListener: (ContentSection) -> Unit,
    private val onPromoClick: (promo: PromoCard, position: Int) -> Unit
) : RecyclerView.Adapter<GenericViewHolder>() {
    /**
     * Set only while attached; captureScrollPositions returns null whenever this is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Outer view types; any section that is neither Categories nor Promos is bound as events.
     */
    private val viewTypeEvents = 1
    private val viewTypeCategories = 2
    private val viewTypePromos = 3
    /**
     * Maps a section's sectionType to the inner adapter position to scroll to; onBindViewHolder
     * removes each entry after reading it, so a saved position is applied at most once.
     */
    var scrollPositions = mutableMapOf<String, Int>()
    /**
     * Each inner adapter kind numbers its own view types, so separate pools stop a holder inflated
     * by one kind from being handed to another that reuses the same number.
     */
    private val eventPool = RecyclerView.RecycledViewPool()
    private val categoryPool = RecyclerView.RecycledViewPool()
    private val promoPool = RecyclerView.RecycledViewPool()
    /**
     * On sw600dp screens every card is a fixed 320dp and margins are left alone. Otherwise a card
     * fills the inner list's width minus its padding and one 16dp gap. For example, with a 1080px
     * list, 48px padding on each side and 16dp = 48px, the width is 1080 - 48 - 48 - 48 = 936. A
     * single item drops the gap and gets 984.
     */
    private fun updateItemWidth(view: View, parentRV: RecyclerView?, position: Int, itemsCount: Int) {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        if (isSw600Dp(view.context)) {
            lp.width = view.context.dpToPx(320)
        } else {
            var gaps = 1
            if (itemsCount == 1) {
                gaps = 0
            }
            // A parent that is missing or not yet measured reports width 0, so the card falls back
            // to MATCH_PARENT instead of a negative or zero width.
            lp.width = if (parentRV == null || parentRV.width <= 0) {
                // Put back all the defaults here
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                // Always include an expectation of a gap between items, even if
                // it is cut off when we are not scrollable.
                val gapSpace = parentRV.context.dpToPx(16) * gaps
                parentRV.width - parentRV.paddingStart - parentRV.paddingEnd - gapSpace
            }
            // Only the last card, or a lone card, has no trailing margin; every other card gets
            // 16dp.
            lp.marginEnd = if (position == itemsCount - 1 || itemsCount == 1
            ) 0 else view.context.dpToPx(16)
        }
        // Assigning layoutParams back is what requests a new layout with the changed width and
        // margin.
        view.layoutParams = lp
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun getItemViewType(position: Int): Int {
        val content = sections[position]
        if (content is ContentSection.Categories) {
            return viewTypeCategories
        } else if (content is ContentSection.Promos) {
            return viewTypePromos
        }

        return viewTypeEvents
    }


    /**
     * Each bind builds a new layout manager and inner adapter, so inner state is not carried
     * across binds except through scrollPositions.
     */
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val content = sections[position]
        holder.itemView.findViewById<TextView?>(R.id.I2)?.apply {
            setHtmlText(content.info.header)
        }

        // The section id lets the inner scroll position be saved and restored
        holder.itemView.tag = content.info.sectionType
        // The link appears when content.order exceeds the cap: with order 7 on a phone (cap 5) it
        // shows, and with order 5 it stays hidden.
        val maxItems = if (isSw600Dp(holder.itemView.context)) 10 else 5
        holder.itemView.findViewById<TextView?>(R.id.d8)?.apply {
            visibility = if (content.order > maxItems) View.VISIBLE else View.GONE
            setOnClickListener {
                onViewAllClickListener.invoke(content)
            }
        }
        // hasMore uses the same test as the link, so the trailing "View All" tile and the header
        // link appear together.
        if (content is ContentSection.Events) {
            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            }
            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                adapter = EventContentAdapter(
                    content.events,
                    content,
                    content.order > maxItems,
                    viewModel,
                    position,
                    onEventClickListener,
                    onViewAllClickListener
                )
            }
        } else if (content is ContentSection.Categories) {
            // Category rows never show the link, even when the check above made it visible.
            holder.itemView.findViewById<TextView?>(R.id.d8)?.apply {
                visibility = View.GONE
            }
            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            }
            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                adapter = CategoryContentAdapter(content.categories, content, viewModel, position)
            }
        } else if (content is ContentSection.Promos) {
            holder.itemView.findViewById<TextView?>(R.id.d8)?.apply {
                visibility = View.GONE
            }
            // Promo rows hide the header as well. Holders are split by view type, so a promo
            // holder is only ever rebound to another promo section.
            holder.itemView.findViewById<TextView>(R.id.I2).visibility = View.GONE

            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            }

            holder.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                adapter = PromoContentAdapter(content, onPromoClick)
            }
        }

        // The saved index is applied only if the new inner adapter has more items than it; with
        // saved 6 and itemCount 5, no scroll happens. The entry is removed in both cases.
        scrollPositions[content.info.sectionType]?.let {
            val itemCount = holder.itemView.findViewById<RecyclerView?>(R.id.F5)
                ?.adapter?.itemCount ?: 0
            if (itemCount > it) {
                holder.itemView.findViewById<RecyclerView?>(R.id.F5)
                    ?.scrollToPosition(it)
            }
            scrollPositions.remove(content.info.sectionType)
        }
    }

    /**
     * All three row kinds inflate the same layout; only the pool attached to the inner list
     * differs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return GenericViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_section_view,
                parent,
                false
            )
        ).apply {
            this.itemView.findViewById<RecyclerView?>(R.id.F5)?.apply {
                // Turning off nested scrolling keeps horizontal drags in the inner list from being
                // dispatched as nested scrolls to the outer list.
                isNestedScrollingEnabled = false
                if (viewType == viewTypeCategories) {
                    setRecycledViewPool(categoryPool)
                } else if (viewType == viewTypeEvents) {
                    setRecycledViewPool(eventPool)
                } else if (viewType == viewTypePromos) {
                    setRecycledViewPool(promoPool)
                }
            }
        }
    }

    /**
     * Returns null when detached or when the outer list has no LinearLayoutManager. Returns an
     * empty map when no row is visible.
     */
    fun captureScrollPositions(): Map<String, Int>? {
        val rv = recyclerView ?: return null
        val lm = rv.layoutManager as? LinearLayoutManager ?: return null

        val map = mutableMapOf<String, Int>()

        val start = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()
        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) return map

        for (i in start..end) {
            val holder = rv.findViewHolderForAdapterPosition(i) ?: continue
            // The tag is the String set in onBindViewHolder; a holder without one is skipped.
            val id = holder.itemView.tag as? String ?: continue

            val inner = holder.itemView
                .findViewById<RecyclerView?>(R.id.F5)
            val innerLM = inner?.layoutManager as? LinearLayoutManager ?: continue

            // The first completely visible item is recorded, so a card that is half scrolled off
            // saves the next index. A row with no fully visible card is left out.
            val firstInnerVisible =
                innerLM.findFirstCompletelyVisibleItemPosition()
            if (firstInnerVisible != RecyclerView.NO_POSITION) {
                map[id] = firstInnerVisible
            }
        }

        return map
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }


    /**
     * Declared inner so its binds can call the outer updateItemWidth.
     */
    inner class EventContentAdapter(
        private val events: List<Event>,
        private val section: ContentSection.Events,
        private val hasMore: Boolean,
        viewModel: HomeViewModel,
        private val position: Int,
        private val onClickListener: (Event) -> Unit,
        private val onViewAllClickListener: (ContentSection) -> Unit
    ) : RecyclerView.Adapter<GenericViewHolder>() {
        private var recyclerView: RecyclerView? = null
        private val viewTypeEvent = 1
        private val viewTypeViewAll = 2
        private val viewTypeLoading = 3
        /**
         * hasMore adds one slot for the "View All" tile. A collapsible section without more items
         * shows five loading placeholders whatever events holds.
         */
        override fun getItemCount(): Int {
            if (hasMore) {
                return events.size + 1 // +1 for "View All"
            } else if (section.collapsible) {
                return 5
            } else {
                return events.size
            }
        }

        /**
         * Collapsible is checked first, so every position of a collapsible section becomes a
         * placeholder. With four events and hasMore, the count is 5 and only position 4 is the
         * "View All" tile.
         */
        override fun getItemViewType(position: Int): Int {
            return if (section.collapsible) {
                viewTypeLoading
            } else if (hasMore && position == itemCount - 1)
                viewTypeViewAll else viewTypeEvent
        }

        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            if (holder.itemViewType == viewTypeEvent) {
                val event = events[position]
                holder.itemView.findViewById<ImageView?>(R.id.D1)?.apply {
                    loadImage(event.imageUrl)
                }
                holder.itemView.findViewById<TextView?>(R.id.d4)?.apply {
                    setHtmlText(event.title)
                }
                holder.itemView.findViewById<TextView?>(R.id.j)?.apply {
                    text = event.getLocationNameWithVenueName(true)
                }
                holder.itemView.findViewById<StarringImageView?>(R.id.P1)?.apply {
                    bindStar(event, 0, event.star)
                }
                holder.itemView.setOnClickListener {
                    // Inside this lambda, this refers to the adapter, so the outer row index from
                    // the constructor is tracked, not the card's position.
                    analytics.snowplow.trackSectionClicked(section.info.sectionType, this.position)
                    onClickListener.invoke(event)
                }
            } else if (holder.itemViewType == viewTypeViewAll) {
                holder.itemView.findViewById<TextView?>(R.id.x1)?.apply {
                    // The label shows section.order, the same number compared against the cap in
                    // the outer bind.
                    text = holder.itemView.context.getString(R.string.view_all_amount, section.order)
                }
                holder.itemView.setOnClickListener {
                    onViewAllClickListener.invoke(section)
                }
            } else {
                // Placeholders get no click action.
                holder.itemView.setOnClickListener(null)
            }

            if (holder.itemViewType != viewTypeViewAll) {
                // Posting delays sizing until the view is attached and the inner list has likely
                // been measured. The tile keeps its inflated width, and the bind position is
                // captured now.
                holder.itemView.post { updateItemWidth(holder.itemView, recyclerView, position, itemCount) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
            val layout = when (viewType) {
                viewTypeViewAll -> R.layout.layout_section_view_all
                viewTypeLoading -> R.layout.loading_view
                else -> R.layout.layout_item_event_card
            }
            return GenericViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    layout,
                    parent, false
                )
            )
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            this.recyclerView = null
        }
    }

    /**
     * A nested class, not inner, so it never calls updateItemWidth. Item binding and the
     * categories list come from EventCategoryAdapter, and that list is replaced when more items
     * load.
     */
    class CategoryContentAdapter(
        categories: List<Category>,
        private val contentSection: ContentSection.Categories,
        private val viewModel: HomeViewModel,
        private val position: Int
    ) : EventCategoryAdapter(categories) {
        /**
         * The only view type inflated here; every other type is created by the superclass.
         */
        private val viewTypeLoading = 99
        /**
         * Tracks attachment so that loads are neither started nor applied after the adapter leaves
         * its RecyclerView.
         */
        private var attached = false

        override fun getItemCount(): Int {
            return if (contentSection.collapsible) 10 else super.getItemCount()
        }

        override fun getItemViewType(position: Int): Int {
            return if (contentSection.collapsible) {
                viewTypeLoading
            } else {
                super.getItemViewType(position)
            }
        }

        /**
         * With no selfLink, a link is built from the repository base URL and the category id. A
         * null view launches nothing.
         */
        private fun onCategoryClicked(category: Category, view: View?) {
            analytics.snowplow.trackSectionClicked(contentSection.info.sectionType, position, category)
            view?.context?.let {
                MainActivity.Arguments(
                    deepLink = category.selfLink ?: "${repository.getBaseUrl()}/categories/${category.id}",
                    notTrack = true
                ).launch(it)
            }
        }

        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            if (holder.itemViewType != viewTypeLoading) {
                super.onBindViewHolder(holder, position)

                // Binding any of the last five positions requests more items; with 20 categories,
                // positions 15 to 19 each trigger a request, since nothing here tracks one in
                // flight.
                if (position >= itemCount - 5) {
                    if (attached) {
                        viewModel.loadMoreContent(contentSection) { newSection ->
                            if (attached) {
                                // Inside apply, a bare categories resolves to newSection's list,
                                // hence the qualified receiver for the adapter's own list.
                                newSection.apply {
                                    val lastCount = this@CategoryContentAdapter.categories.size
                                    // Only growth is applied: going from 20 to 30 inserts 10 items
                                    // starting at index 20. An equal or smaller list leaves the
                                    // adapter unchanged.
                                    val diff = categories.size - lastCount
                                    if (diff > 0) {
                                        this@CategoryContentAdapter.categories = categories
                                        notifyItemRangeInserted(lastCount, diff)
                                    }
                                }
                            }
                        }
                    }
                }

                // The click listener is rebuilt on every bind so that it captures the category now
                // at this position.
                categories[position].let {
                    holder.itemView.setOnClickListener { view ->
                        onCategoryClicked(
                            it,
                            view
                        )
                    }
                }
            } else {
                holder.itemView.setOnClickListener(null)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
            return if (viewType == viewTypeLoading) {
                GenericViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_category_loading,
                        parent,
                        false
                    )
                )
            } else {
                super.onCreateViewHolder(parent, viewType)
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            attached = true
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            attached = false
        }
    }

    /**
     * Declared inner so its binds can call the outer updateItemWidth.
     */
    inner class PromoContentAdapter(
        private val contentSection: ContentSection.Promos,
        private val onPromoClick: (promo: PromoCard, position: Int) -> Unit
    ) : RecyclerView.Adapter<GenericViewHolder>() {
        private var recyclerView: RecyclerView? = null
        override fun getItemCount(): Int {
            return contentSection.cards.size
        }

        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            val car = contentSection.cards[position]
            // The shimmer is reset to visible on every bind because the holder may come from the
            // pool with it hidden.
            holder.itemView.findViewById<ShimmerFrameLayout>(R.id.I6).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.V2).loadImage(
                car.backgroundImageUrl,
                onImageLoadedListener = object : OnImageLoadedListener {
                    // The shimmer is looked up again inside the callback, so it is hidden on
                    // whichever view the holder holds when loading finishes.
                    override fun onLoadSucceeded(drawable: Drawable?): Boolean {
                        holder.itemView.findViewById<ShimmerFrameLayout?>(R.id.I6)?.apply {
                            visibility = View.GONE
                        }
                        return false
                    }

                    // On failure the shimmer stays visible and only the URL is logged.
                    override fun onFailure(exception: Exception?): Boolean {
                        logError("Error loading image from ${car.backgroundImageUrl}")
                        return false
                    }
                }
            )

            holder.itemView.setOnClickListener {
                // Reports the position captured at bind time, not one read at click time.
                onPromoClick.invoke(car, position)
            }

            // Posted for the same reason as the event cards: the inner list needs a measured width
            // before a card can be sized.
            holder.itemView.post {
                updateItemWidth(holder.itemView, recyclerView, position, itemCount)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
            return GenericViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_promo_card,
                    parent, false
                )
            )
        }


        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            this.recyclerView = null
        }
    }
}
