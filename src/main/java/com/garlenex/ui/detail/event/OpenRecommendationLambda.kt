package com.garlenex.ui.detail.event

import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.showDialogFragment

class OpenRecommendationLambda(private val fragment: EventFragment) : (Event) -> Unit {
    override fun invoke(recommendation: Event) {
        openRecommendation(recommendation)
    }

    private fun openRecommendation(recommendation: Event) {
        // The page view is tracked before the new event screen opens, using the recommendation's
        // selfLink and id.
        fragment.analytics.trackPageView(
            Analytics.userViewedEventRecommendationEvent
        )
        fragment.parentFragmentManager.showDialogFragment(fragment.context,
            EventFragment.newInstance(recommendation.selfLink, recommendation.id))
    }
}
