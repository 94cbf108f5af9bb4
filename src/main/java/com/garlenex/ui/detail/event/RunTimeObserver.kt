/*
 * Observer that turns an event's run time into a localized string, or into null when there is
 * nothing to show, and stores it in the mediator LiveData. Each change is handled in a coroutine
 * started on the main dispatcher in a new scope, and any throwable is logged.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RunTimeObserver<T>(
    private val liveData: MediatorLiveData<Any?>,
    private val application: Application
) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    val value = liveData.run {
                        // The result is null when the event is missing, has no run time, or has
                        // both parts at zero or below. For example, 0 h 0 min gives null, 2 h 30
                        // min uses the hours-and-minutes string, 2 h 0 min the hours-only string,
                        // and 0 h 45 min the minutes-only string.
                        val e = event as Event?
                        if (e == null || !e.hasRunTime || (e.runTimeHours <= 0 && e.runTimeMinutes <= 0)) null
                        else if (e.runTimeHours > 0 && e.runTimeMinutes > 0)
                            application.getString(R.string.event_runtime_h_m, e.runTimeHours, e.runTimeMinutes)
                        else if (e.runTimeHours > 0)
                            application.getString(R.string.event_runtime_h, e.runTimeHours)
                        else application.getString(R.string.event_runtime_m, e.runTimeMinutes)
                    }
                    liveData.value = value
                }
            } catch(t: Throwable) {
                logError(this, "Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
