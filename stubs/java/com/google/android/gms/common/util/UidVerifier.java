// Stand-in for Google Play services caller check, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.util;

import android.content.Context;

public class UidVerifier {
    /** No caller is Google Play services here. */
    public static boolean isGooglePlayServicesUid(Context context, int uid) {
        return false;
    }
}
