/*
 * Runs on a connected i client, calling its service with an l made from this operation and with
 * the client's stored options; on failure the Status itself is the result.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class k
  extends m
{
  k(com.google.android.gms.common.api.GoogleApiClient apiClient)
  {
    super(apiClient);
  }
  
  @Override
  protected final void a(com.google.android.gms.common.api.Api.Client client)
  {
    i signInClient = (i)client;
    ((s)signInClient.getService()).a(new l(this), signInClient.B());
  }
  
  @Override
  protected final com.google.android.gms.common.api.Result a(Status status)
  {
    return status;
  }
}
