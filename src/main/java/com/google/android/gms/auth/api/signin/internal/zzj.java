/*
 * Runs sign-in: r calls T4 on the service interface of a zzh client with a new zzi callback and
 * the options u. zzi later stores the account with u in the zzo store for context t and completes
 * this operation; f builds the failure result with no account.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Operation that runs sign-in through the sign-in service and reports a
 * {@link GoogleSignInResult}.
 */
final class zzj extends zzp {

  GoogleSignInOptions u;
  Context t;

  @Override protected final Result f(Status status) {
    return new GoogleSignInResult(
        null,
        status
    );
  }

  @Override protected final void r(Api.AnyClient client) throws RemoteException {
    ((zzv)((zzh)client).I()).
        T4(new zzi(this), this.u);
  }

  protected zzj() {
    super(null);
  }
}
