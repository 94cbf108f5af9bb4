/*
 * Converts the description of each observed Event with HtmlCompat.fromHtml and publishes the
 * CharSequence to a MediatorLiveData, inside a main-dispatcher coroutine whose failures are
 * logged.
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

class EventMapDistinct9Observer<T>(
    private val label: MediatorLiveData<CharSequence?>
) : Observer<Event?> {
    override fun onChanged(it: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch{
            try {
                runWithContext(this) {
                    // The possibly null description goes straight to fromHtml; if it throws, the
                    // catch below logs it and setValue is skipped, so the label keeps its previous
                    // value.
                    label.setValue(HtmlCompat.fromHtml(it?.description))
                }
            }
            catch (t: Throwable) {
                logError("Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
