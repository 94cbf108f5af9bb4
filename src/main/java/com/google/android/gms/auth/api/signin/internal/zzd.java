/*
 * Base for the sign-in callbacks: zzs routes incoming transactions to l2, F0 and x1, which all
 * throw UnsupportedOperationException here; zzi, zzk and zzm each override exactly one of them to
 * pass the result back to their operation.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * {@link zzt} callbacks that all throw; subclasses override the ones they handle.
 */
public class zzd extends zzs  {
  @Override
  public void l2(GoogleSignInAccount googleSignInAccount, Status status)
      throws RemoteException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void F0(Status status) throws RemoteException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void x1(Status status) throws RemoteException {
    throw new UnsupportedOperationException();
  }
}
