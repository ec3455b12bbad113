// Stand-in for the OneSignal push SDK: registers nothing, makes no network call.
package com.onesignal;

import android.content.Context;

public final class ah {
    private ah() {
    }

    /** Start setting up push: returns a builder whose calls all do nothing. */
    public static Builder a(Context context) {
        return new Builder();
    }

    /** How notifications are shown while the app is in front. */
    public enum k {
        Notification
    }

    public static final class Builder {
        Builder() {
        }

        public Builder a(k display) {
            return this;
        }

        public Builder a(boolean flag) {
            return this;
        }

        /** Init: does nothing. */
        public void a() {
        }
    }
}
