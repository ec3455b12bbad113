// Stand-in for the crash-reporting SDK entry point: starts nothing, reports nothing.
package a.a.a.a;

import android.content.Context;

public final class c {
    private c() {
    }

    /** Start with the given kits: does nothing. */
    public static void a(Context context, Object... kits) {
    }
}
