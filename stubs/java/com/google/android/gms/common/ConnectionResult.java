// Stand-in for Google Play services, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common;

public class ConnectionResult {
    /** Never connected here. */
    public boolean isSuccess() {
        return false;
    }
}
