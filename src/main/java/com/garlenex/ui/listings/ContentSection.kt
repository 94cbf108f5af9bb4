/*
 * Models the kinds of listing section. Each carries its ContentInfo, a sort order and a
 * collapsible flag.
 */
package com.garlenex.ui.listings

import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PromoCard

/**
 * Because the class is sealed, a when over sections can cover Events, Promos and Categories
 * exhaustively.
 */
sealed class ContentSection(val info: ContentInfo, val order: Int, val collapsible: Boolean) {
    class Events(info: ContentInfo, order: Int, collapsible: Boolean, val events: MutableList<Event>): ContentSection(info, order, collapsible)
    class Promos(info: ContentInfo, order: Int, collapsible: Boolean, val cards: List<PromoCard>): ContentSection(info, order, collapsible)
    class Categories(info: ContentInfo, order: Int, collapsible: Boolean, val categories: MutableList<Category>): ContentSection(info, order, collapsible)
}
