// Stand-in for Google Play services sign-in service, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface s extends IInterface {
    void a(q callbacks, GoogleSignInOptions options);
}
