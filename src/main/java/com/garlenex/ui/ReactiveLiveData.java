/*
 * MutableLiveData whose public assignValue simply forwards to setValue.
 */
package com.garlenex.ui;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.Nullable;

public final class ReactiveLiveData<T extends Object> extends MutableLiveData<T> {
  public final void assignValue(@Nullable T newValue) {
    setValue(newValue);
  }

  public static/* synthetic */ void assignValue$default(ReactiveLiveData reactiveLiveData,
      Object obj, int i, Object obj2) {
    // Bit 0 of the mask marks an omitted argument, so null is assigned.
    if ((i & 1) != 0) {
      obj = null;
    }

    reactiveLiveData.assignValue(obj);
  }
}
