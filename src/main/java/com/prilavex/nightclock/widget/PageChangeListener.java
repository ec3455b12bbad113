/*
 * Declares no members of its own; implementers provide ViewPager.OnPageChangeListener's callbacks.
 */
package com.prilavex.nightclock.widget;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
