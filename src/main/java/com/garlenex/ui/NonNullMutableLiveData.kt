package com.garlenex.ui

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that completely abandons allowing null values.
 */
open class NonNullMutableLiveData<T>(value: T) : MutableLiveData<T>(value) {

    /**
     * Returns the value, which must not be null.
     *
     * @return The value
     */
    override fun getValue(): T {
        // The non-null check happens on every read; a null here throws NullPointerException.
        return super.getValue()!!
    }

    /**
     * Null is rejected with IllegalArgumentException before the superclass stores anything.
     */
    override fun postValue(value: T?) {
        if (value == null) {
            throw IllegalArgumentException("Value for NonNullMutableLiveData must not be null!")
        }
        super.postValue(value)
    }

    /**
     * Same null check as the other override.
     */
    override fun setValue(value: T?) {
        if (value == null) {
            throw IllegalArgumentException("Value for NonNullMutableLiveData must not be null!")
        }
        super.setValue(value)
    }
}
