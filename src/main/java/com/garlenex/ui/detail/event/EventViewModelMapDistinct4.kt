/*
 * Observer that turns each new value, cast to an Event, into a Boolean written into the wrapped
 * MediatorLiveData. The write runs in a coroutine on Dispatchers.Main.immediate, and any thrown
 * error goes to logError instead of escaping.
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

class EventViewModelMapDistinct4<T> (
    private val liveData: MediatorLiveData<*>
) : Observer<T> {
    override fun onChanged(t: T) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                // A null event gives false. A lottery event without upcoming shows also gives
                // false unless isDigitalLine is true, since && binds tighter than ||.
                runWithContext { (liveData as MutableLiveData<Any>).value = (t as Event?).let { it?.isLottery == true && !it?.upcomingShows.isNullOrEmpty() || it?.isDigitalLine == true } }
            } catch (error: Throwable) {
                logError("Error running function in LiveData.mapDistinct", error)
            }
        }
    }
}
