package com.prilavex.nightclock.widget;

import android.support.v4.view.ViewPager;

/**
 * This interface adds no methods, so any implementation is simply a
 * ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
