// Stand-in for Google Play services parcel writer, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal.v;

import android.os.Bundle;
import android.os.Parcel;

/** Writes parcel fields as plain values; a(Parcel) and a(Parcel, int) open and close a header. */
public class c_2 {
    public static int a(Parcel parcel) {
        return parcel.dataPosition();
    }

    public static void a(Parcel parcel, int id, int value) {
        parcel.writeInt(value);
    }

    public static void a(Parcel parcel, int id, Bundle value, boolean writeNull) {
        parcel.writeBundle(value);
    }

    public static void a(Parcel parcel, int header) {
    }
}
