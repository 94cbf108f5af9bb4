/*
 * Observer that casts each new value to an Event and publishes a single place name into the
 * wrapped MediatorLiveData from a Main.immediate coroutine, logging any thrown error.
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

class EventViewModelMapDistinct6<T> (
    private val liveData: MediatorLiveData<*>
) : Observer<T> {
    override fun onChanged(t: T) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                // The venue name wins over the location name. For example, a null venue with a
                // named location yields the location name, while a null event or two missing names
                // stores null.
                runWithContext { (liveData as MutableLiveData<Any>).value = (t as Event?)?.let { event -> event.venue?.name ?: event.location?.name } }
            } catch (error: Throwable) {
                logError("Error running function in LiveData.mapDistinct", error)
            }
        }
    }
}
