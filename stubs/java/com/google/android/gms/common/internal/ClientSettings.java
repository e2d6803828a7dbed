// Stand-in for Google Play services client settings, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;
import java.util.HashSet;
import java.util.Set;

public class ClientSettings {
    private final Set<Scope> scopes = new HashSet<>();

    public Set<Scope> getAllRequestedScopes() {
        // Always empty here, unlike Play services.
        return scopes;
    }
}
