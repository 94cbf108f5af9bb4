/*
 * Implemented through zzs, which dispatches codes 101, 102 and 103 to l2, F0 and x1; zzd makes all
 * three throw until a subclass overrides them.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Callbacks delivered by the sign-in service.
 */
public interface zzt extends IInterface  {

  public void l2(GoogleSignInAccount googleSignInAccount, Status status)
      throws RemoteException;

  public void F0(Status status) throws RemoteException;

  public void x1(Status status) throws RemoteException;
}
