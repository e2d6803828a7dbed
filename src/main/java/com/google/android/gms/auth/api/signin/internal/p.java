/*
 * Binder stub for the revocation service descriptor: transaction code 1 runs c(), code 2 runs e(),
 * and any other code returns false as unhandled.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;

public abstract class p
  extends b.a.a.a.e.a.b_2
  implements o
{
  public p()
  {
    super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
  {
    if (code != 1)
    {
      if (code != 2) {
        return false;
      }
      e();
    }
    else
    {
      c();
    }
    return true;
  }
}
