/*
 * Row models for the recent-search list: a header or a query.
 */
package com.garlenex.ui.listings

sealed class RecentSearchItem {
    class Header : RecentSearchItem()
    data class Item(val query: String) : RecentSearchItem()
}
