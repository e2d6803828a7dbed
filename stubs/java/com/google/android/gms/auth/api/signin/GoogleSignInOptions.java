// Stand-in for Google Play services sign-in, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions extends com.google.android.gms.common.internal.v.a_2 {
    public static final GoogleSignInOptions n = new GoogleSignInOptions();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static class a_2 {
        public a_2() {
        }

        public a_2(GoogleSignInOptions options) {
        }

        public a_2 a(Scope scope) {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
