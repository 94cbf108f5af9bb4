/*
 * Observes an Event and publishes true when it has at least one category or related event, and
 * false otherwise, including for a null event or null lists.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * EventViewModel mapDistinct subscriber that tells whether an event has categories or related events
 */
class EventViewModelMapDistinct16(private val liveData: MediatorLiveData<Boolean>): Observer<Event?> {
    override fun onChanged(value: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    // Comparing with `== true` turns a null event or null list into false; for
                    // example, null categories and two related events give true.
                    liveData.value = value?.categories?.isNotEmpty() == true || value?.relatedEvents?.isNotEmpty() == true
                }
            } catch (ignored: Throwable) {
                // Any Throwable thrown inside the coroutine is caught and logged here, so it does
                // not escape launch.
                logError("Error running function in LiveData.mapDistinct", ignored)
            }
        }
    }
}
