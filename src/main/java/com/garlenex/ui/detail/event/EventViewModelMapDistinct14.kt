/*
 * Builds featured-review data for an Event, formats its attribution and count with Application
 * string resources, and writes the result to a MediatorLiveData. Any throwable, including a failed
 * cast, is logged.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.orZero
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope

public suspend fun CoroutineScope.eventViewModelMapDistinct14(liveData: MediatorLiveData<EventFeaturedReviewData>, t: Any?, application: Application) {
    try {
        runWithContext(this) {
            val event = t as Event?
            val featuresReview = event?.featuredReviews?.firstOrNull()
            val ratingsCount = event?.ratingsSummary?.count
            // Only the first featured review is used, and with none the value becomes null. The
            // last flag compares ratingsCount.orZero() with 1, so a count of 2 gives true and 1
            // gives false.
            liveData.value =  if (featuresReview == null) null else EventFeaturedReviewData(
            featuresReview.rating,
            application.getString(R.string.event_detail_featured_review_attribute_fmt, featuresReview.user?.name),
            featuresReview.review,
            featuresReview.attendedOn,
            application.getString(R.string.event_detail_featured_review_count_fmt, ratingsCount.orZero()),
            (ratingsCount.orZero()) > 1
        )
    }
    } catch (t: Throwable) {
        logError(this, "Error running function in LiveData.mapDistinct", t, false)
    }
}
