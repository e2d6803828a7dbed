// Stand-in for the support library's async loader, which cannot be had here: only the members the app's files use.
package a.b.a.b;

import android.content.Context;

public abstract class a_2<D> {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    protected void k() {
    }

    public abstract D s();

    /** Forces a load; nothing loads in the background here. */
    public void e() {
    }
}
