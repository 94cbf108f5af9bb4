/*
 * Copies the actualOurPrice of each observed Event into a MediatorLiveData<String?>, inside a
 * main-dispatcher coroutine that logs any failure.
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

class EventMapDistinct8Observer<T>(
    private val label: MediatorLiveData<String?>
) : Observer<Event?> {
    override fun onChanged(it: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch{
            try {
                runWithContext(this) {
                    // A null event sets the label to null instead of keeping the previous price;
                    // setValue needs the main thread, which Dispatchers.Main provides.
                    label.setValue(it?.actualOurPrice)
                }
            }
            catch (t: Throwable) {
                logError("Error running function in LiveData.mapDistinct", t)
            }
        }
    }
}
