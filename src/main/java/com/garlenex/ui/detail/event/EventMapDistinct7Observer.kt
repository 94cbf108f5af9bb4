/*
 * Passes each observed Event, which may be null, to EventMapDistinct7Value together with the
 * MediatorLiveData label, inside a coroutine on the main dispatcher.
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

class EventMapDistinct7Observer<T>(
    private val label: MediatorLiveData<T>
): Observer<Event?> {
    override fun onChanged(it: Event?) {
        // Each change builds a fresh scope with its own SupervisorJob, so the work is not tied to
        // any lifecycle, and immediate starts it at once when already on the main thread.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch{
            try {
                runWithContext(this, EventMapDistinct7Value(label, it))
            } catch (t: Throwable) {
                logError("Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
