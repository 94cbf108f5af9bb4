/*
 * Observes an Event and republishes its categories list unchanged, or null when the event or its
 * categories are null, logging any error instead of throwing it.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * EventViewModel mapDistinct subscriber that maps an event to its categories
 */
class EventViewModelMapDistinct17(private val liveData: MediatorLiveData<List<Category>?>): Observer<Event?> {
    override fun onChanged(value: Event?) {
        // Each change gets a fresh scope with its own SupervisorJob, so a failure in one launch
        // cannot cancel another.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    // The list is passed on as is, so an empty list stays empty rather than
                    // becoming null.
                    liveData.value = value?.categories
                }
            } catch (ignored: Throwable) {
                logError("Error running function in LiveData.mapDistinct", ignored)
            }
        }
    }
}
