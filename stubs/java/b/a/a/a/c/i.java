// Stand-in for Google Play services caller check, which cannot be had here: only the members the app's files use.
package b.a.a.a.c;

import android.content.Context;

public class i {
    /** No caller is Google Play services here. */
    public static boolean c(Context context, int uid) {
        return false;
    }
}
