// Stand-in for Google Play services API, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.api;

public class Api<O> {
    /**
     * No methods here, unlike Play services.
     */
    public interface Client {
    }
}
