package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class u
  extends p
{
  private final Context a;
  
  public u(Context context)
  {
    this.a = context;
  }
  
  /**
   * Binder.getCallingUid is meaningful only during an incoming binder call. Both entry points run
   * this check before doing anything else.
   */
  private final void g()
  {
    if (!b.a.a.a.c.i.c(this.a, Binder.getCallingUid())) {
      throw new SecurityException("Calling UID " + Binder.getCallingUid() + " is not Google Play services.");
    }
  }
  
  @Override
  public final void e()
  {
    g();
    n.a(this.a).a();
  }
  
  @Override
  public final void c()
  {
    g();
    c_2 storage = c_2.a(this.a);
    GoogleSignInAccount account = storage.b();
    GoogleSignInOptions fallbackOptions = GoogleSignInOptions.n;
    // Stored options are used only when an account is stored. Otherwise the fallback options
    // apply.
    GoogleSignInOptions options = account != null ? storage.c() : fallbackOptions;
    com.google.android.gms.common.api.f.a_2 builder = new com.google.android.gms.common.api.f.a_2(this.a);
    builder.a(b.a.a.a.a.a.a_2.e, options);
    com.google.android.gms.common.api.f client = builder.a();
    try
    {
      // Nothing is done unless the connection result's h() is true.
      if (client.a().h())
      {
        if (account != null) {
          b.a.a.a.a.a.a_2.f.a(client);
        } else {
          client.b();
        }
      }
    }
    finally
    {
      // Runs whether or not the block threw, so the client is always released.
      client.d();
    }
  }
}
