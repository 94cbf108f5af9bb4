package com.garlenex.ui.detail.event

import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.showDialogFragment

class OpenEventDetailsLambda(private val fragment: EventFragment) : (Event) -> Unit {
    override fun invoke(it: Event) {
        openEventDetails(it)
    }

    private fun openEventDetails(it: Event) {
        // Tracked as another event by the same artist before that event's screen opens.
        fragment.analytics.trackPageView(
            Analytics.clickedOtherEventSameArtistEvent
        )
        fragment.parentFragmentManager.showDialogFragment(fragment.context,
            EventFragment.newInstance(it.selfLink, it.id))
    }
}
