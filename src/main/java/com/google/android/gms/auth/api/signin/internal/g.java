package com.google.android.gms.auth.api.signin.internal;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class g
  extends AsyncTaskLoader<Object>
  implements com.google.android.gms.common.api.internal.SignInConnectionListener
{
  private Set<com.google.android.gms.common.api.GoogleApiClient> p;
  /**
   * Starts with no permits. Each onComplete() callback adds one, and u() waits for one per client that
   * started.
   */
  private Semaphore o = new Semaphore(0);
  
  public g(Context context, Set<com.google.android.gms.common.api.GoogleApiClient> clients)
  {
    super(context);
    this.p = clients;
  }
  
  private final Void u()
  {
    Iterator<com.google.android.gms.common.api.GoogleApiClient> iterator = this.p.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      // Only clients whose maybeSignIn(this) returns true are counted, so the wait matches the callbacks
      // expected.
      if (iterator.next().maybeSignIn(this)) {
        i += 1;
      }
    }
    // Wait at most five seconds for every client that started to report back
    try
    {
      // The boolean result is dropped, so a timeout returns null just like success.
      this.o.tryAcquire(i, 5L, TimeUnit.SECONDS);
      return null;
    }
    catch (InterruptedException e)
    {
      Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
      // Restores the interrupt flag cleared by the exception.
      Thread.currentThread().interrupt();
    }
    return null;
  }
  
  @Override
  public final void onComplete()
  {
    this.o.release();
  }
  
  @Override
  protected final void onStartLoading()
  {
    // Drops permits left from an earlier run so they cannot satisfy the next wait.
    this.o.drainPermits();
    forceLoad();
  }
  
  @Override
  public final Object loadInBackground()
  {
    return u();
  }
}
