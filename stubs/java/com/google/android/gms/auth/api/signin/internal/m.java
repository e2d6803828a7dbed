// Stand-in for Google Play services sign-in call, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

abstract class m {
    m(com.google.android.gms.common.api.GoogleApiClient apiClient) {
    }

    protected abstract void a(com.google.android.gms.common.api.Api.Client client);

    protected abstract com.google.android.gms.common.api.Result a(Status status);
}
