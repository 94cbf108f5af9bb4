/*
 * Closed set of row types a listing can hold, so a when expression over them must cover all five.
 */
package com.garlenex.ui.listings

import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PromoCard

sealed class ListingItem {
    data class Listing(val event: Event): ListingItem()
    data class Filters(val filters: List<FilterItem.Facet>): ListingItem()
    data class EventCount(val count: Int): ListingItem()
    data class Promo(val card: PromoCard): ListingItem()
    /**
     * The query is nullable, unlike the territory name.
     */
    data class Empty(
        val query: String?,
        val territoryName: String): ListingItem()
}
