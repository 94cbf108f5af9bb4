/*
 * Tablet form of the phone filters adapter that puts one extra row at position 1, holding the
 * default search bar layout, and pushes every later row down by one. getItemViewType maps position
 * 0 to the header, 1 to the extra row and any later position p to view type p − 1. The notify
 * overrides therefore add 1 to a group's view type to reach its position. On bind, the extra row's
 * ViewGroup goes to listener.onFilterGroupChanged.
 */
package com.garlenex.ui.listings

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlenex.R
import com.garlenex.ui.listings.search.FacetsPresenter
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx

class TabletFiltersAdapter(context: Context?,
                           facetsPresenter: FacetsPresenter,
                           listener: PhoneFiltersAdapter.OnFiltersClickListener) : PhoneFiltersAdapter(context, facetsPresenter, listener) {

    override fun notifyCategoriesChanged() {
        if(canNotify())
            notifyItemChanged(categoriesViewType + 1)
    }

    override fun notifyDateChanged() {
        if(canNotify())
            notifyItemChanged(dateViewType + 1)
    }

    override fun notifyVenuesChanged() {
        if(canNotify())
            notifyItemChanged(venuesViewType + 1)
    }


    override fun notifyNeighborhoodsChanged() {
        if(canNotify())
            notifyItemChanged(neighborhoodsViewType + 1)
    }

    override fun notifyPriceChanged() {
        if(canNotify())
            notifyItemChanged(priceViewType + 1)
    }

    /**
     * The extra row is a full-width ConstraintLayout with 16dp padding on every side and clipping
     * turned off, so its children may draw over the padding and outside its bounds.
     */
    override fun inflateHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return when(viewType) {
            extraViewType -> {
                val container: ConstraintLayout = ConstraintLayout(parent.context)
                container.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
                container.context.dpToPx(16).let { padding -> container.setPadding(padding, padding, padding, padding) }
                container.clipToPadding = false
                container.clipChildren = false

                LayoutInflater.from(parent.context).inflate(R.layout.scene_listings_search_bar_default, container, true)

                GenericViewHolder(container)
            }
            else -> super.inflateHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as GenericViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(parent, viewType)
    }

    /**
     * For example, position 3 gives view type 2, the same offset the notify methods undo with + 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> headerViewType
            1 -> extraViewType
            else -> position - 1
        }
    }

    override fun bindItem(holder: GenericViewHolder, position: Int) {
        when(holder.itemViewType) {
            // If the item view is not a ViewGroup, the row is left unbound.
            extraViewType -> listener.onFilterGroupChanged(holder.itemView as? ViewGroup ?: return)
            else -> super.bindItem(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // One more than the phone adapter's count, to make room for the extra row.
        return super.getItemCount() + 1
    }
}
