// Stand-in for Google Play services service client, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import com.google.android.gms.common.api.f;

public abstract class g implements com.google.android.gms.common.api.a_2.b_2 {
    private final Context context;
    private IInterface service;

    protected g(Context context, Looper looper, int id, c_2 settings, f.b_2 callbacks, f.c_2 failureListener) {
        this.context = context;
    }

    protected abstract IInterface a(IBinder binder);

    protected abstract String h();

    public abstract Intent j();

    protected abstract String m();

    public abstract boolean g();

    public abstract int p();

    protected Context t() {
        return context;
    }

    public IInterface x() {
        return service;
    }
}
