// Stand-in for Google Play services service client, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GmsClient implements Api.Client {
    private final Context context;
    private IInterface service;

    protected GmsClient(Context context, Looper looper, int id, ClientSettings settings,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        // Looper, id, settings and callbacks are ignored here.
        this.context = context;
    }

    protected abstract IInterface createServiceInterface(IBinder binder);

    protected abstract String getServiceDescriptor();

    public abstract Intent getSignInIntent();

    protected abstract String getStartServiceAction();

    public abstract boolean providesSignIn();

    public abstract int getMinApkVersion();

    protected Context getContext() {
        return context;
    }

    public IInterface getService() {
        // Always null here: nothing binds a service, unlike Play services.
        return service;
    }
}
