/*
 * Handles a chosen show time. The selection is tracked only when the event and a show with the
 * matching id are both found; the pending show info is then recorded and checkout starts for it.
 */
package com.garlenex.ui.detail.event

import com.garlenex.analytics.SegmentHelper
import com.garlenex.model.rest.bean.ShowInfo

class ShowSelectedLambda(private val fragment: EventFragment) : (ShowInfo) -> Unit {
    override fun invoke(showInfo: ShowInfo) { onShowSelected(showInfo) }

    private fun onShowSelected(showInfo: ShowInfo) {
        val event = EventFragment.viewModelOf(fragment).event.value
        val show = event?.getShowWithId(showInfo.showId)
        if (event != null && show != null) {
            SegmentHelper().trackShowTimeSelected(event, show, false)
        }
        // These two steps run even when tracking was skipped because the event or the show was
        // missing.
        EventFragment.setPendingShowInfo(fragment, showInfo)
        EventFragment.startCheckout(fragment, showInfo)
    }
}
