/*
 * Keeps one process-wide instance that writes the signed-in account and its options through to
 * Storage, or calls Storage.a. The static methods c and d synchronize on the class, so concurrent
 * first calls create only one instance.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Stores the signed-in account with its options.
 */
public final class zzo {

  @Nullable
  private static zzo b;

  @VisibleForTesting
  private Storage a;

  private zzo(Context context) {
    this.a = Storage.b(context);
    this.a.c();
    this.a.d();
  }

  public static synchronized zzo c(@NonNull Context context) {
    // Uses the application context so the shared instance never holds on to an Activity.
    return d(context.getApplicationContext());
  }

  private static synchronized zzo d(Context context) {
    if (zzo.b != null) {
      return zzo.b;
    } else {
      zzo.b = new zzo(context);
      return zzo.b;
    }
  }

  public final synchronized void a() {
    this.a.a();
  }

  /**
   * Storage.f takes the account first, the reverse of this method's order.
   */
  public final synchronized void b(GoogleSignInOptions signInOptions, GoogleSignInAccount account) {
    this.a.f(account, signInOptions);
  }
}
