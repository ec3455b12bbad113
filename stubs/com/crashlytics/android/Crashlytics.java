// Stand-in for the Crashlytics crash kit: an empty marker object.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
