package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * An AsyncTaskLoader that waits up to five seconds for its clients to signal through this
 * listener.
 */
public final class zzf extends AsyncTaskLoader
    implements SignInConnectionListener {
  /**
   * Each client in this set that accepts the listener must later call a() exactly once.
   */
  private Set<GoogleApiClient> q;
  private Semaphore p;

  public zzf(Context context, Set<GoogleApiClient> clients) {
    super(context);
    this.p = new Semaphore(0);
    this.q = clients;
  }

  /**
   * If no client accepts, zero permits are awaited and this returns at once. A timeout is not
   * reported; the result is null either way.
   */
  private final Void J() {
    // Count the clients that accepted this listener and will release a permit.
    int measuredPermits = 0;
    for (GoogleApiClient client : q) {
      if (client.l(this)) {
        measuredPermits += 1;
      }

    }

    try {
      this.p.tryAcquire(measuredPermits, 5L, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
      // The interrupt flag is restored so callers up the stack still see it.
      Thread.currentThread().interrupt();
    }

    return null;
  }

  @Override
  public final Object G() {
    return J();
  }

  /**
   * Each call releases one permit toward the count J waits for.
   */
  @Override
  public final void a() {
    this.p.release();
  }

  @Override
  protected final void s() {
    // Drains leftover permits so releases from an earlier load are not counted by the next one.
    this.p.drainPermits();
    this.i();
  }
}
