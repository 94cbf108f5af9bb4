/*
 * Maps each upstream Event to a Boolean flag and posts it into the mediator, launching a coroutine
 * for every change.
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

class MapDistinct3Observer(private val liveData: MediatorLiveData<Boolean>): Observer<Any?> {
    override fun onChanged(it: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                // A null event falls through to false, so this posts false rather than null into
                // the Boolean mediator.
                runWithContext {
                    // True only for lottery events that have no upcoming shows
                    liveData.postValue((it as Event?)?.let { event ->
                        event.isLottery && event.upcomingShows.isNullOrEmpty()
                    } ?: false)
                }
            }
            catch (ex: Throwable) {
                // When the cast or the mapping throws, the error is logged and no value is posted,
                // so the flag keeps its previous value.
                logError("Error running function in LiveData.mapDistinct", ex)
            }
        }
    }
}
