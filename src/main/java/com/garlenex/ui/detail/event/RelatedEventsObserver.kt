/*
 * Copies the relatedEvents list of each emitted Event straight into the mediator LiveData, with no
 * loading or filtering.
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

internal class RelatedEventsObserver(private val data:MediatorLiveData<List<Event>?>) : Observer<Event?> {

    override fun onChanged(value: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    // A null event publishes null, which clears the list.
                    data.value = value?.relatedEvents
                }
            } catch (e: Throwable) {
                // Errors are only logged, leaving data unchanged.
                logError("Error running function in LiveData.mapDistinct", e)
            }
        }
    }

}
