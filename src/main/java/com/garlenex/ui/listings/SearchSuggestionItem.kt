/*
 * Models the rows of a search suggestion list as a closed set of types: a header, a subheader with
 * text, a hit-enter row, a border, and suggestion entries. Each entry carries up to three lines of
 * text and a flag for whether it can be selected.
 */
package com.garlenex.ui.listings

import com.garlenex.model.rest.bean.Territory

sealed class SearchSuggestionItem {
    class Header : SearchSuggestionItem()

    class Subheader(val text: String) : SearchSuggestionItem()

    class HitEnter : SearchSuggestionItem()

    class Border : SearchSuggestionItem()

    /**
     * Event and Venue entries pass no second line and stay selectable; Category and Location
     * entries are built with isSelectable set to false.
     */
    sealed class Item(
        val lineOneText: CharSequence,
        val lineTwo: String? = null,
        val lineThree: String? = null,
        val isSelectable: Boolean = true
    ) : SearchSuggestionItem() {
        class Event(
            lineOneText: CharSequence,
            lineThree: String?,
            val eventId: String?,
            val count: Int
        ) : Item(lineOneText, lineThree = lineThree)

        class Venue(
            lineOneText: CharSequence,
            lineThree: String?,
            val venueId: Int
        ) : Item(lineOneText, lineThree = lineThree)

        class Category(
            lineOneText: CharSequence,
            lineThree: String?,
            val categoryId: Int
        ) : Item(lineOneText, lineThree = lineThree, isSelectable = false)

        /**
         * Location is the only entry kind that fills lineTwo, and it may carry a Territory.
         */
        class Location(
            lineOneText: CharSequence,
            lineTwo: String?,
            lineThree: String?,
            val territory: Territory?
        ) : Item(lineOneText, lineTwo = lineTwo, lineThree = lineThree, isSelectable = false)
    }
}
