// Stand-in for Google Play services, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common;

import android.app.Activity;

public class GooglePlayServicesUtil {
    /** No Play services here, so there is no dialog to show. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
