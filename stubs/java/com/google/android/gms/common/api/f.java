// Stand-in for Google Play services API client, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.api;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

public class f {
    public boolean a(com.google.android.gms.common.api.internal.k callback) {
        return false;
    }

    public ConnectionResult a() {
        return new ConnectionResult();
    }

    public void b() {
    }

    public void d() {
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        public <O> a_2 a(com.google.android.gms.common.api.a_2<O> api, O options) {
            return this;
        }

        public f a() {
            return new f();
        }
    }

    public interface b_2 {
    }

    public interface c_2 {
    }
}
