/*
 * Binds to the sign-in service and holds the GoogleSignInOptions that the sign-in operations send
 * to it. The constructor builds those options once, from the caller's options or a new builder,
 * adding zzal.a() through builder.e and each scope from the client settings through builder.d. r0
 * returns them to zzl and zzn, s passes them with D() to zzg.a to get an Intent, and x turns the
 * service binder into the zzv interface that those operations call.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.internal.auth_api.zzal;

import java.util.Iterator;

/**
 * Client for the sign-in service, bound through the ISignInService interface.
 */
public final class zzh extends GmsClient {

  private final GoogleSignInOptions G;

  public zzh(Context context,
                      Looper looper,
                      ClientSettings settings,
                      @Nullable GoogleSignInOptions signInOptions,
                      GoogleApiClient.ConnectionCallbacks connectCallbacks,
                      GoogleApiClient.OnConnectionFailedListener connectFailedListener) {
    super(context, looper, 91, settings, connectCallbacks, connectFailedListener);
    // A null signInOptions starts from a new, empty builder.
    GoogleSignInOptions.Builder builder = signInOptions != null ?
        new GoogleSignInOptions.Builder(signInOptions) : new GoogleSignInOptions.Builder();

    builder.e(zzal.a());
    // An empty scope set leaves the builder as it is.
    if (!settings.e().isEmpty()) {
      Iterator<Scope> scopes = settings.e().iterator();
      while (scopes.hasNext()) {
        Scope scope = scopes.next();
        builder.d(scope);
      }
    }
    this.G = builder.a();
  }

  public final GoogleSignInOptions r0() {
    return this.G;
  }

  @Override
  public final Intent s() {
    return zzg
        .a(this.D(), this.G);
  }

  @Override
  protected final IInterface x(IBinder service) {
    // A null binder gives null; queryLocalInterface returns the service object itself when it
    // lives in this process, otherwise the binder is wrapped in a zzu proxy.
    if (service == null) {
      return null;
    } else {
      IInterface iface =
          service.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
      return iface instanceof zzv ? (zzv)
          iface
          : new zzu(service);
    }
  }

  @Override
  protected final String J() {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }

  @Override
  protected final String K() {
    return "com.google.android.gms.auth.api.signin.service.START";
  }

  @Override
  public final boolean d() {
    return true;
  }

  @Override
  public final int o() {
    return 12451000;
  }
}
