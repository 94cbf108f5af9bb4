package com.garlenex.util

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class MapSuspendObserver<T>(private val liveData: MediatorLiveData<Any?>, private val mapper: suspend (Any?) -> Any?) : Observer<Any?> {

	private var job: Job? = null

	override fun onChanged(value: Any?) {
		// Each value starts its own coroutine and cancels the one started for the previous value.
		// Exceptions reaching the catch are logged, not rethrown.
		job?.cancel()
		job = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
			try {
				runWithContext(this) {
					val mapped = mapper(value)
					ensureActive()
					liveData.postValue(mapped)
				}
			} catch (e: Throwable) {
				this.logError("Error running function in LiveData.mapDistinct", e)
			}
		}
	}
}
