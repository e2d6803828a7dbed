// Stand-in for Google Play services sign-in parcel creator, which cannot be had here: only the members the app's files use.
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class d implements Parcelable.Creator<a_2> {
    @Override
    public a_2 createFromParcel(Parcel source) {
        return new a_2(source.readInt(), source.readInt(), source.readBundle());
    }

    @Override
    public a_2[] newArray(int size) {
        return new a_2[size];
    }
}
