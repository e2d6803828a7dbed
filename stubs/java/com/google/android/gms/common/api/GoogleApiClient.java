// Stand-in for Google Play services API client, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.api;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

public class GoogleApiClient {
    public boolean maybeSignIn(SignInConnectionListener listener) {
        return false;
    }

    /**
     * Returns at once, never connected, unlike Play services, which blocks until connected.
     */
    public ConnectionResult blockingConnect() {
        return new ConnectionResult();
    }

    public void clearDefaultAccountAndReconnect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
