package com.garlenex.ui

import androidx.lifecycle.MediatorLiveData

/**
 * MediatorLiveData that completely abandons allowing null values.
 */
class NonNullMediatorLiveData<T> : MediatorLiveData<T>() {

    /**
     * Returns the value, which must not be null.
     *
     * @return The value
     */
    override fun getValue(): T {
        // Throws NullPointerException if read before any value is set, since this class starts
        // with no value.
        return super.getValue()!!
    }

    /**
     * Rejects null before the superclass sees it, so a stored value is never null.
     */
    override fun postValue(value: T?) {
        if (value == null) {
            throw IllegalArgumentException("Value for NonNullMediatorLiveData must not be null!")
        }
        super.postValue(value)
    }

    /**
     * Same null check as the other override.
     */
    override fun setValue(value: T?) {
        if (value == null) {
            throw IllegalArgumentException("Value for NonNullMediatorLiveData must not be null!")
        }
        super.setValue(value)
    }
}
