// Stand-in for the Fabric crash-reporting SDK entry point: starts nothing, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Start with the given kits: does nothing. */
    public static void with(Context context, Object... kits) {
    }
}
