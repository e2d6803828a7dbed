/*
 * Binder proxy for the sign-in service descriptor: a() writes the callbacks and then the options
 * into a parcel obtained from g(), and sends it as transaction 103.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class t
  extends b.a.a.a.e.a.a_2
  implements s
{
  t(IBinder binder)
  {
    super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
  }
  
  @Override
  public final void a(q callbacks, GoogleSignInOptions options)
  {
    Parcel parcel = g();
    b.a.a.a.e.a.c_2.a(parcel, callbacks);
    b.a.a.a.e.a.c_2.a(parcel, options);
    a(103, parcel);
  }
}
