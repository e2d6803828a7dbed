package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class r
  extends b.a.a.a.e.a.b_2
  implements q
{
  public r()
  {
    super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
  {
    switch (code)
    {
    case 101: 
      a(b.a.a.a.e.a.c_2.a(data, GoogleSignInAccount.CREATOR), b.a.a.a.e.a.c_2.a(data, Status.CREATOR));
      throw null;
    case 102: 
      b(b.a.a.a.e.a.c_2.a(data, Status.CREATOR));
      throw null;
    case 103: 
      c(b.a.a.a.e.a.c_2.a(data, Status.CREATOR));
      reply.writeNoException();
      return true;
    default: 
      return false;
    }
  }
}
