// Stand-in for Google Play services sign-in call, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

abstract class m {
    m(com.google.android.gms.common.api.f apiClient) {
    }

    protected abstract void a(com.google.android.gms.common.api.a_2.b_2 client);

    protected abstract com.google.android.gms.common.api.j a(Status status);
}
