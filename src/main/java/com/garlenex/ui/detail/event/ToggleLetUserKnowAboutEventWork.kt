/*
 * Toggles the like state of an event and its related starrables together: the event, one venue and
 * its categories. Each toggle runs as a concurrent child of the given scope. Only after all of
 * them finish are the event and the busy flag published on the view model.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.addIfNotNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ToggleLetUserKnowAboutEventWork(private val event: Event, private val model: EventViewModel, private val liked: Boolean) {
    suspend fun run(scope: CoroutineScope) {

        // The event always comes first; null venues or categories are skipped by the addIfNotNull
        // helpers.
        val starrables = mutableListOf<Starrable>(event)
        // This event is toggled together with venue 4042 instead of its own venue
        if (event.id == 216218) {
            starrables.addIfNotNull(Venue(4042))
        } else {
            starrables.addIfNotNull(event.venue)
        }
        starrables.addAllIfNotNull(event.categories)
        // All toggles are started before any is awaited, so they run concurrently. Each one
        // catches its own errors, so a failed like does not stop the others.
        starrables.map { scope.async { ToggleLetUserKnowStarrableWork(liked, model, it).toggle(this)} }.forEach { it.await() }

        // The same event object is posted again, so observers are notified once every toggle has
        // finished.
        model.eventLiveData.value = event
        model.busyState.value = !liked
    }
}
