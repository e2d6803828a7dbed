/*
 * Handles revocation calls that arrive over the binder; both e() and c() first check that the
 * calling UID belongs to Google Play services and throw SecurityException if it does not. c()
 * reads the stored account and builds a one-off GoogleApiClient with the stored options, or with
 * the default sign-in options when no account is stored. After a blocking connect it either
 * revokes access for that account or clears the default account, and the finally block disconnects
 * the client.
 */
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
  
  private final void g()
  {
    if (!com.google.android.gms.common.util.UidVerifier.isGooglePlayServicesUid(this.a, Binder.getCallingUid())) {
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
    GoogleSignInOptions fallbackOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
    GoogleSignInOptions options = account != null ? storage.c() : fallbackOptions;
    com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this.a);
    builder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, options);
    com.google.android.gms.common.api.GoogleApiClient client = builder.build();
    try
    {
      // Nothing is done unless the connection succeeds.
      if (client.blockingConnect().isSuccess())
      {
        if (account != null) {
          com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(client);
        } else {
          client.clearDefaultAccountAndReconnect();
        }
      }
    }
    finally
    {
      client.disconnect();
    }
  }
}
