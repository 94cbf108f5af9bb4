/*
 * Turns each emitted Event into displayable headline text and pushes it into the mediator
 * LiveData, so observers get formatted text rather than raw markup.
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

internal class HeadlineObserver(private val data:MediatorLiveData<CharSequence>) : Observer<Event?> {

    override fun onChanged(value: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    // The HTML headline is preferred, and the plain headline is used only when it
                    // is null; a null event passes null to fromHtml2.
                    val html = value?.headlineAsHtml ?: value?.headline
                    data.value = HtmlCompat.fromHtml2(html)
                }
            } catch (e: Throwable) {
                // Failures are only logged, so data keeps whatever value it last held.
                logError("Error running function in LiveData.mapDistinct", e)
            }
        }
    }

}
