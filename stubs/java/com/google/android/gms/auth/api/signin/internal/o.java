// Stand-in for Google Play services revocation service, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

public interface o extends IInterface {
    void c();

    void e();
}
