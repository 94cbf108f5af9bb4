/*
 * Observer that maps each emitted event to StarData, built from the event's star count and star
 * field, and stores the result in the mediator LiveData. A missing or sold-out event gives null.
 * Each change is handled in a coroutine started on the main dispatcher in its own scope, and any
 * throwable is logged.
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

class StarObserver<T>(
    private val liveData: MediatorLiveData<Any?>
) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    val value = liveData.run {
                        val e = event as Event?
                        if(e == null || e.isSoldOut())
                            null
                        else
                            StarData(e, e.starsCount, e.star)
                    }
                    liveData.value = value
                }
            } catch(t: Throwable) {
                logError(this, "Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
