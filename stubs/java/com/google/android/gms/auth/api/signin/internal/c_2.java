// Stand-in for Google Play services sign-in storage, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class c_2 {
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** No account is stored here. */
    public GoogleSignInAccount b() {
        return null;
    }

    public GoogleSignInOptions c() {
        return GoogleSignInOptions.DEFAULT_SIGN_IN;
    }
}
