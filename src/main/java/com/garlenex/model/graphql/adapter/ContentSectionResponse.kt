/*
 * Holds one page of a content section. The sealed parent carries the item count, the more-pages
 * flag and the cursor, and each subclass holds one list of events or categories.
 */
package com.garlenex.model.graphql.adapter

import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event

sealed class ContentSectionResponse(
	val count: Int,
	val hasMore: Boolean,
	val cursor: String?,
) {
	/**
	 * Takes hasMore before count, while CategoryData takes count first, so named arguments avoid
	 * swapping them.
	 */
	class EventData(val events: List<Event>, hasMore: Boolean, count: Int, cursor: String?) : ContentSectionResponse(count, hasMore, cursor)

	class CategoryData(val categories: List<Category>, count: Int, hasMore: Boolean, cursor: String?) : ContentSectionResponse(count, hasMore, cursor)
}
