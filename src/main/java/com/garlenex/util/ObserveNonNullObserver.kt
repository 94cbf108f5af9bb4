/*
 * Adapts a callback into a LiveData Observer that ignores null values.
 */
package com.garlenex.util

import androidx.lifecycle.Observer

class ObserveNonNullObserver<T>(internal val callback: (T) -> Unit): Observer<T> {
    override fun onChanged(value: T) = value?.let { callback(it) } ?: Unit
}
