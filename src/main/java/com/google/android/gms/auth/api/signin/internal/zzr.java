/*
 * Binder interface with two argument-free calls, K and u, both throwing RemoteException.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzr extends IInterface  {

  public void K() throws RemoteException;

  public void u() throws RemoteException;
}
