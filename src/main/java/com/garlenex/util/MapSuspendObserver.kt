package com.garlenex.util

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MapSuspendObserver<T>(private val liveData: MediatorLiveData<Any?>, private val mapper: suspend (Any?) -> Any?) : Observer<Any?> {

	override fun onChanged(value: Any?) {
		// Each value starts its own independent coroutine, so results can land out of order.
		// Exceptions reaching the catch are logged, not rethrown.
		CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
			try {
				runWithContext(this) {
					liveData.postValue(mapper(value))
				}
			} catch (e: Throwable) {
				this.logError("Error running function in LiveData.mapDistinct", e)
			}
		}
	}
}
