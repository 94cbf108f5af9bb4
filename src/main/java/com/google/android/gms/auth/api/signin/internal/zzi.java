package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

/**
 * Result callback that saves the signed-in account and builds a {@link GoogleSignInResult} from
 * the sign-in operation.
 */
final class zzi extends zzd  {

  private final zzj a;

  zzi(zzj operation) {
    super();
    this.a = operation;
  }

  @Override
  public final void l2(GoogleSignInAccount googleSignInAccount, Status status)
      throws RemoteException {
    // The account is saved only when present, and before the result is delivered, so anyone
    // reading storage after completion sees it.
    if (googleSignInAccount != null) {
      zzo.c(this.a.t).b(this.a.u, googleSignInAccount);
    }

    // A result is built even with a null account; the status then carries the outcome.
    this.a.a(new GoogleSignInResult(googleSignInAccount, status));
  }
}
