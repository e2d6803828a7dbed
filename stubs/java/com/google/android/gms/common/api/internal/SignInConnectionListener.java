// Stand-in for Google Play services callback, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.api.internal;

public interface SignInConnectionListener {
    void onComplete();
}
