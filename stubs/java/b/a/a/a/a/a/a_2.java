// Stand-in for Google Play services sign-in API, which cannot be had here: only the members the app's files use.
package b.a.a.a.a.a;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class a_2 {
    public static final com.google.android.gms.common.api.a_2<GoogleSignInOptions> e = new com.google.android.gms.common.api.a_2<>();
    public static final SignInApi f = new SignInApi();

    public static class SignInApi {
        public void a(com.google.android.gms.common.api.f client) {
        }
    }
}
