/*
 * Maps a recent-search result to an Item wrapping its query, and a null result or query yields
 * null.
 */
package com.garlenex.ui.listings

import com.garlenex.graphql.fragment.RecentSearches

object RecentSearchItemMapper: (RecentSearches.Result?) -> RecentSearchItem.Item? {
    override fun invoke(searchItem: RecentSearches.Result?): RecentSearchItem.Item? {
        return searchItem?.query?.let { RecentSearchItem.Item(it) }
    }

}
