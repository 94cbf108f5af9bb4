/*
 * Skips `postValue` and `setValue` when the new value equals the current one, so observers are not
 * notified again with an identical value.
 */
package com.garlenex.ui

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData disallowing duplicate values from postValue and setValue
 */
class NoRedunduncyLiveData<T> : MutableLiveData<T>() {

    override fun postValue(value: T?) {
        if (value != this.value) {
            super.postValue(value)
        }
    }

    override fun setValue(value: T?) {
        if (value != this.value) {
            super.setValue(value)
        }
    }
}
