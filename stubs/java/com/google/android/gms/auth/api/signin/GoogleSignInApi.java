// Stand-in for Google Play services sign-in API, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /**
     * Does nothing here; Play services revokes access.
     */
    public void revokeAccess(GoogleApiClient client) {
    }
}
