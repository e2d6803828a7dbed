package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class i
  extends com.google.android.gms.common.internal.g
{
  private final GoogleSignInOptions D;
  
  public i(Context context, Looper looper, com.google.android.gms.common.internal.c_2 settings, GoogleSignInOptions options, com.google.android.gms.common.api.f.b_2 callbacks, com.google.android.gms.common.api.f.c_2 failureListener)
  {
    super(context, looper, 91, settings, callbacks, failureListener);
    // Build options when none are given, then add every scope from the settings
    if (options == null) {
      options = new GoogleSignInOptions.a_2().a();
    }
    // With no extra scopes the given or default options are kept unchanged.
    if (!settings.d().isEmpty())
    {
      GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(options);
      for (Scope scope : settings.d()) {
        builder.a(scope);
      }
      options = builder.a();
    }
    this.D = options;
  }
  
  public final GoogleSignInOptions B()
  {
    return this.D;
  }
  
  @Override
  protected final IInterface a(IBinder binder)
  {
    // A null binder yields a null interface.
    if (binder == null) {
      return null;
    }
    // The descriptor must match h() and the string given in t's constructor.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
    // Within the same process the local object is returned directly. Otherwise the binder is
    // wrapped in the proxy t.
    if (localInterface instanceof s) {
      return (s)localInterface;
    }
    return new t(binder);
  }
  
  @Override
  protected final String h()
  {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }
  
  @Override
  public final Intent j()
  {
    // Built from t() and the options fixed in the constructor.
    return com.google.android.gms.auth.api.signin.internal.j.a(t(), this.D);
  }
  
  @Override
  protected final String m()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }
  
  @Override
  public final boolean g()
  {
    return true;
  }
  
  @Override
  public final int p()
  {
    return 12451000;
  }
}
