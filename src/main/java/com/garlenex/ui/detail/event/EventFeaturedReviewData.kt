/*
 * Holds one featured event review: rating, reviewer, text, attended date, rated-by text and
 * whether more exist.
 */
package com.garlenex.ui.detail.event

data class EventFeaturedReviewData(
    val rating: Float,
    val reviewUsername: String?,
    val reviewText: String?,
    val reviewAttendedOnDate: String?,
    val totalRatedByText: String?,
    val hasMore: Boolean
)
