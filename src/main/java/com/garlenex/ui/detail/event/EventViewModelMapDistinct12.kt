/*
 * Publishes an observed Event's additional information, parsed from HTML into a CharSequence, to a
 * MediatorLiveData from a main-thread coroutine. A value that is not an Event makes the cast
 * throw; that is caught and logged, and the previous value stays in place.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.HtmlCompat
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public class EventViewModelMapDistinct12(private val liveData: MediatorLiveData<CharSequence>) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    // The safe call hands null to fromHtml2 when the observed value is null.
                    liveData.value = HtmlCompat.fromHtml2((t as Event?)?.additionalInformationAsHtml)
            }
            } catch (t: Throwable) {
                logError(this, "Error running function in LiveData.mapDistinct", t, false)
            }
        }
    }
}
