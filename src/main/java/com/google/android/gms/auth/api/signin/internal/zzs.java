/*
 * Receiving side of the ISignInCallbacks binder interface: c0 maps transaction codes 101, 102 and
 * 103 to l2, F0 and x1, building their arguments with zzf.a from data and each type's CREATOR.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class zzs extends com.google.android.gms.internal.auth_api.zzc implements zzt {
  public zzs() {
    super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
  }

  @Override
  protected final boolean c0(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean handled;
    switch(code) {
      case 101:
        this.l2(com.google.android.gms.internal.auth_api.zzf.a(data, GoogleSignInAccount.CREATOR), com.google.android.gms.internal.auth_api.zzf.a(data, Status.CREATOR));
        break;
      case 102:
        this.F0(com.google.android.gms.internal.auth_api.zzf.a(data, Status.CREATOR));
        break;
      case 103:
        this.x1(com.google.android.gms.internal.auth_api.zzf.a(data, Status.CREATOR));
        break;
      // Unknown codes return false with nothing written to reply.
      default:
        handled = false;
        return handled;
    }

    // Marks the reply as successful, so the caller's readException on it does not throw.
    reply.writeNoException();
    handled = true;
    return handled;
  }
}
