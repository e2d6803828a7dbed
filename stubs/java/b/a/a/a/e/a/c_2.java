// Stand-in for Google Play services parcel codec, which cannot be had here: only the members the app's files use.
package b.a.a.a.e.a;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class c_2 {
    public static <T> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
