/*
 * Observes an Event and, on each change, launches a main-thread coroutine that hands the
 * MediatorLiveData, the new event and the Application to EventViewModelMapDistinct14Coroutine.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * EventViewModel mapDistinct subscriber that maps each event with the help of the [Application]
 */
class EventViewModelMapDistinct14(private val liveData: MediatorLiveData<String?>, private val application: Application): Observer<Event?> {
    override fun onChanged(value: Event?) {
        // Main.immediate runs the body at once when onChanged is already called on the main
        // thread, and otherwise dispatches it there.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            EventViewModelMapDistinct14Coroutine(liveData, value, application)
        }
    }
}
