/*
 * Maps each upstream Event to star data for its first artist and posts it. A null event, or one
 * with no artists, posts null.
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

class MapDistinct21Observer(private val liveData: MediatorLiveData<StarData?>): Observer<Any?> {
    /**
     * There is no sequence guard here, so every launched coroutine posts its own result in
     * whatever order it finishes.
     */
    override fun onChanged(it: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    val event = it as Event?
                    val artist = event?.artists?.firstOrNull()
                    liveData.postValue(artist?.let{StarData(it, it.starsCount, it.star)})
                }
            }
            catch (ex: Throwable) {
                // A failure, such as a non-Event value failing the cast, is logged and no value is
                // posted.
                logError("Error running function in LiveData.mapDistinct", ex)
            }
        }
    }
}
