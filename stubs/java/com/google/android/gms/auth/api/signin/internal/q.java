// Stand-in for Google Play services sign-in callbacks, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface q extends IInterface {
    void a(GoogleSignInAccount account, Status status);

    void b(Status status);

    void c(Status status);
}
