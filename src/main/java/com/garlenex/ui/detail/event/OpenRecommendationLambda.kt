package com.garlenex.ui.detail.event

import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Event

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
        EventFragment.newInstance(recommendation.selfLink, recommendation.id)
            .showFragment(fragment.context, fragment.parentFragmentManager)
    }
}
