// Stand-in for Google Play services parcelable base, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal.v;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
