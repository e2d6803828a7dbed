// Stand-in for Google Play services parcel writer, which cannot be had here: only the members the app's files use.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

/** Writes parcel fields as plain values; beginObjectHeader and finishObjectHeader open and close a header. */
public class SafeParcelWriter {
    public static int beginObjectHeader(Parcel parcel) {
        return parcel.dataPosition();
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(value);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        parcel.writeBundle(value);
    }

    /**
     * Empty here; Play services writes the object length there.
     */
    public static void finishObjectHeader(Parcel parcel, int header) {
    }
}
