/*
 * LiveData that delivers each non-null value once: setValue dispatches it, then immediately resets
 * to null, so a later observer sees null rather than the old event; postValue is refused.
 */
package com.garlenex.ui;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.Nullable;

public final class OneShotLiveData<T extends Object> extends MutableLiveData<T> {
  @Override
  public void setValue(@Nullable T value) {
    super.setValue(value);
    if (value == null) {
      return;
    }

    // The nested call with null stops at the null check, so the reset runs once, but active
    // observers also receive that null and must ignore it.
    setValue(null);
  }

  @Override
  public void postValue(@Nullable T value) {
    throw OneShotLiveData.<RuntimeException>sneakyThrow(new Exception("postValue does not work with OneShotLiveData. Use setValue instead."));
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
    throw (E) throwable;
  }
}
