package com.garlenex.ui.listings

import androidx.recyclerview.widget.DiffUtil

val ITEM_CALLBACK = object : DiffUtil.ItemCallback<ListingItem>() {
    override fun areItemsTheSame(oldItem: ListingItem, newItem: ListingItem): Boolean {
        // Listing rows match by event id. Any two items of the same other type count as the same
        // row.
        return if (oldItem is ListingItem.Listing && newItem is ListingItem.Listing) {
            oldItem.event.id == newItem.event.id
        } else {
            oldItem::class == newItem::class
        }
    }

    override fun areContentsTheSame(oldItem: ListingItem, newItem: ListingItem): Boolean {
        // Types not listed here fall through to false, so such rows are always rebound.
        return when {
            oldItem is ListingItem.Filters && newItem is ListingItem.Filters -> oldItem.filters == newItem.filters
            oldItem is ListingItem.EventCount && newItem is ListingItem.EventCount -> oldItem.count == newItem.count
            oldItem is ListingItem.Listing && newItem is ListingItem.Listing -> oldItem.event == newItem.event
            oldItem is ListingItem.Promo && newItem is ListingItem.Promo -> oldItem.card == newItem.card
            else -> false
        }
    }
}
