/*
 * Reports to Snowplow analytics when the assigned event is starred; unstarring reports nothing.
 */
package com.garlenex.ui.listings

import com.garlenex.analytics
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Event
import com.garlenex.repository

class EventStarToggleListener : StarringHelper.OnStarToggleListener {

    /**
     * Must be assigned before a starred toggle arrives, otherwise reading it throws.
     */
    lateinit var event: Event

    override fun onStarToggled(entity: Starrable?, starred: Boolean) {
        if (starred) {
            repository.getCurrentUser()?.id.let {
                // Without a current user, the id sent is 0.
                analytics.snowplow.trackEventStarred(event.id, it ?: 0)
            }
        }
    }
}
