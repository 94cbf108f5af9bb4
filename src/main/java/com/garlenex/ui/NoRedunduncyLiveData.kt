package com.garlenex.ui

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData disallowing duplicate values from postValue and setValue
 */
class NoRedunduncyLiveData<T> : MutableLiveData<T>() {

    override fun m(value: T?) {
        // Compared with equals, so an equal but distinct value is dropped too.
        if (value != this.value) {
            super.m(value)
        }
    }

    override fun o(value: T?) {
        if (value != this.value) {
            super.o(value)
        }
    }
}
