package com.garlenex.util

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MapDistinctObserver<T>(internal val liveData: MediatorLiveData<Any?>, internal val mapper: suspend (Any?) -> Any?) : Observer<Any?> {
	override fun onChanged(value: Any?) {
		// Each value starts its own coroutine with nothing cancelling earlier ones. Slower
		// mappings can land after newer ones. Main.immediate runs inline when already on the main
		// thread.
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
