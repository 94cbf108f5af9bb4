package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Operation that calls the sign-in service with the client's options and reports the resulting
 * status.
 */
final class zzl extends zzp {

  zzl(GoogleApiClient client) {
    super(client);
  }

  /**
   * Sends the client's own options from r0, not options held by this operation.
   */
  @Override
  protected final void r(Api.AnyClient client) throws RemoteException {
    zzh signInClient = (zzh)client;
    ((zzv)signInClient.I()).
        s4(new zzk(this), signInClient.r0());
  }

  /**
   * The failure status itself serves as the result.
   */
  @Override
  protected final Result f(Status failureStatus) {
    return failureStatus;
  }
}
