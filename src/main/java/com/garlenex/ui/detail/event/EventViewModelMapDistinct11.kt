/*
 * Relays every observed change to eventViewModelMapDistinct11, along with the target
 * MediatorLiveData, inside a new coroutine.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public class EventViewModelMapDistinct11(private val liveData: MediatorLiveData<EventImageData>) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // Dispatchers.Main.immediate starts the work without re-posting when onChanged already
        // runs on the main thread.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            eventViewModelMapDistinct11(liveData, t)
        }
    }
}
