// Stand-in for Google Play services sign-in callbacks, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

final class l extends r {
    l(k call) {
    }

    @Override
    public void a(GoogleSignInAccount account, Status status) {
    }

    @Override
    public void b(Status status) {
    }

    @Override
    public void c(Status status) {
    }
}
