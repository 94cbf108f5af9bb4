/*
 * Observer that casts each new value to an Event and stores its getLocationNameWithVenueName(true)
 * result in the wrapped MediatorLiveData. The write is launched on Dispatchers.Main.immediate, and
 * failures go to logError.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EventViewModelMapDistinct5<T> (
    private val liveData: MediatorLiveData<*>
) : Observer<T> {
    override fun onChanged(t: T) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                // A null event still writes, leaving the LiveData holding null rather than its
                // previous value.
                runWithContext { (liveData as MutableLiveData<Any>).value = (t as Event?)?.getLocationNameWithVenueName(true) }
            } catch (error: Throwable) {
                logError("Error running function in LiveData.mapDistinct", error)
            }
        }
    }
}
