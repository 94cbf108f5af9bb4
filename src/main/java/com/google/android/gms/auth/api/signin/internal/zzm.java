package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Callback that forwards the status to its operation.
 */
final class zzm extends zzd  {

  private final zzn a;

  zzm(zzn operation) {
    super();
    this.a = operation;
  }

  /**
   * Forwards the status unchanged to the zzn that started the call.
   */
  @Override
  public final void x1(Status status) throws RemoteException {
    this.a.a(status);
  }
}
