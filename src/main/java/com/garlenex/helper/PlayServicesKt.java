/*
 * Digs a ResolvableApiException out of a chain of wrapping throwables, so callers can act on it
 * even when it arrives as a cause.
 */
package com.garlenex.helper;

import com.google.android.gms.common.api.ResolvableApiException;

import org.jetbrains.annotations.Nullable;

public final class PlayServicesKt {
  @Nullable
  public static final ResolvableApiException findResolvableApiException(@Nullable Throwable throwable) {
    if (throwable == null) {
      return null;
    }

    // Walks the cause chain, checking at most 11 throwables
    Throwable currentThrowable = throwable;
    // The fixed bound stops a cyclic cause chain from looping forever; once getCause yields null,
    // later passes fail instanceof and end in null.
    for (int i = 0; i <= 10; i += 1) {
      if (currentThrowable instanceof ResolvableApiException) {
        return (ResolvableApiException)currentThrowable;
      }
      currentThrowable = (currentThrowable == null ? null : currentThrowable.getCause());
    }

    return null;
  }
}
