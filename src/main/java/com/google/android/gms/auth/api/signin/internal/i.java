/*
 * Client for the sign-in service that connects through GmsClient, binds using the start action and
 * descriptor below, and wraps the binder either in the in-process implementation or in a t proxy.
 * The constructor fixes the sign-in options once by filling in defaults and adding each scope the
 * client settings request. The sign-in intent is built from these options, and B() returns them to
 * callers.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class i
  extends com.google.android.gms.common.internal.GmsClient
{
  private final GoogleSignInOptions D;
  
  public i(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, GoogleSignInOptions options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failureListener)
  {
    super(context, looper, 91, settings, callbacks, failureListener);
    // Build options when none are given, then add every scope from the settings
    if (options == null) {
      options = new GoogleSignInOptions.Builder().build();
    }
    // When the settings request no scopes, the given or default options are kept as they are, and
    // no builder is made.
    if (!settings.getAllRequestedScopes().isEmpty())
    {
      GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);
      for (Scope scope : settings.getAllRequestedScopes()) {
        builder.requestScopes(scope);
      }
      options = builder.build();
    }
    this.D = options;
  }
  
  public final GoogleSignInOptions B()
  {
    return this.D;
  }
  
  @Override
  protected final IInterface createServiceInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    // The descriptor must match getServiceDescriptor() and the string given in t's constructor.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
    // If the service runs in this process, queryLocalInterface returns its implementation, which
    // is used directly; otherwise t forwards calls over the binder.
    if (localInterface instanceof s) {
      return (s)localInterface;
    }
    return new t(binder);
  }
  
  @Override
  protected final String getServiceDescriptor()
  {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }
  
  @Override
  public final Intent getSignInIntent()
  {
    // Built from getContext() and the options fixed in the constructor.
    return com.google.android.gms.auth.api.signin.internal.j.a(getContext(), this.D);
  }
  
  @Override
  protected final String getStartServiceAction()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }
  
  @Override
  public final boolean providesSignIn()
  {
    return true;
  }
  
  @Override
  public final int getMinApkVersion()
  {
    return 12451000;
  }
}
