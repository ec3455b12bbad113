// Stand-in for the OneSignal push SDK: registers nothing, makes no network call.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private OneSignal() {
    }

    /** Returns a builder whose calls all do nothing. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** How notifications are shown while the app is in front. */
    public enum OSInFocusDisplayOption {
        /**
         * Only one display option exists here; the SDK also has None and InAppAlert.
         */
        Notification
    }

    public static final class Builder {
        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** Does nothing. */
        public void init() {
        }
    }
}
