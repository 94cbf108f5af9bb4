package com.garlenex.ui

import android.arch.lifecycle.MutableLiveData

/**
 * Adds no behaviour; it is a MutableLiveData whose value is a List<T>.
 */
class MutableLiveDataList<T>: MutableLiveData<List<T>>()
