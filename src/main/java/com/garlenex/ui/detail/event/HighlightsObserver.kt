/*
 * Observer that turns each emitted event into highlights text and stores it in the mediator
 * LiveData. It prefers the HTML highlights, falls back to the plain-text ones, and passes the
 * result through HtmlCompat.fromHtml2. Each change is handled in a coroutine started on the main
 * dispatcher, and any throwable is logged rather than thrown.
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

class HighlightsObserver<T>(
        private val liveData: MediatorLiveData<Any?>
) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        // Each change gets a new scope with its own SupervisorJob, so the coroutine is not tied to
        // any lifecycle.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext(this) {
                    liveData.value = liveData.run {
                        // A null event gives null highlights, and that null is still passed to
                        // fromHtml2.
                        val e = event as Event?
                        val highlights = e?.highlightsAsHtml ?: e?.highlightsAsText
                        HtmlCompat.fromHtml2(highlights)
                    }
                }
            } catch(t: Throwable) {
                logError(this, "Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
