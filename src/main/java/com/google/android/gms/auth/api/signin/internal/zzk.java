package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Callback that forwards the status to its operation.
 */
final class zzk extends zzd  {

  private final zzl a;

  zzk(zzl operation) {
    super();
    this.a = operation;
  }

  /**
   * Forwards the status unchanged to the zzl that started the call.
   */
  @Override
  public final void F0(Status status) throws RemoteException {
    this.a.a(status);
  }
}
