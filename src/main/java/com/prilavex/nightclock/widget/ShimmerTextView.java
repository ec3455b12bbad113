/*
 * Lets layouts use the Shimmer text view through an app class; only the constructor that layout
 * inflation calls is provided.
 */
package com.prilavex.nightclock.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Shimmer library's text view under the app's name (layout tag
 * com.prilavex.nightclock.widget.ShimmerTextView).
 */
public class ShimmerTextView extends com.romainpiel.shimmer.ShimmerTextView {

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
