// Stand-in for Google Play services sign-in, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class GoogleSignInOptions extends AbstractSafeParcelable {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestScopes(Scope scope) {
            return this;
        }

        /**
         * Ignores the given options and scopes here.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
