/*
 * Adapts a callback into a LiveData Observer that forwards every value, nulls included.
 */
package com.garlenex.util

import androidx.lifecycle.Observer

class ObserveObserver<T>(internal val callback: (T) -> Unit): Observer<T> {
    override fun onChanged(value: T) = callback(value)
}
