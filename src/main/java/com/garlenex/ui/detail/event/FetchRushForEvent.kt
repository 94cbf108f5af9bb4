/*
 * Asks the view model's repository for one event's rush data. Any failure is logged and posted to
 * the model's error LiveData.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Event
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchRushForEvent(event: Event, model: EventViewModel) {
    try {
        ignoreValues(this, "Getting rush for event ${event.id}")
        model.repository.getRushForEvent(true, event.id)
    } catch (t: Throwable) {
        logError(this, "Error getting rush", t)
        model.errorLiveData.postValue(t)
    }
}
