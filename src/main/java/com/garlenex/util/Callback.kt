package com.garlenex.util

/**
 * The outcome of a request made for a caller: a result (null when there is none) or an error.
 */
interface Callback<T> {
    fun onSuccess(result: T?)

    fun onError(t: Throwable)
}
