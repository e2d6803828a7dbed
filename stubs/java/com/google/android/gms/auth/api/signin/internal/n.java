// Stand-in for Google Play services sign-in store, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

public class n {
    public static n a(Context context) {
        return new n();
    }

    public void a() {
    }
}
