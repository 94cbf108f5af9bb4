package com.garlenex.ui.detail.event

import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.showDialogFragment

class OpenEventLambda(private val fragment: EventFragment) : (Event) -> Unit {
    override fun invoke(it: Event) {
        openEvent(it)
    }

    private fun openEvent(it: Event) {
        // Same flow as recommendations, but tracked as another event at the same venue.
        fragment.analytics.trackPageView(
            Analytics.clickedOtherEventSameVenueEvent
        )
        fragment.parentFragmentManager.showDialogFragment(fragment.context,
            EventFragment.newInstance(it.selfLink, it.id))
    }
}
