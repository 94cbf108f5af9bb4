/*
 * A MutableLiveData whose value is a list of T, adding no behaviour.
 */
package com.garlenex.ui

import androidx.lifecycle.MutableLiveData

class MutableLiveDataList<T>: MutableLiveData<List<T>>()
