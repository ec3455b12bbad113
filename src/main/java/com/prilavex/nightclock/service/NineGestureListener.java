/*
 * Implements every OnGestureListener callback as a no-op, with false from the boolean ones, so
 * down, show press, single tap, scroll, long press and fling all pass unhandled.
 */
package com.prilavex.nightclock.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class NineGestureListener implements GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(final MotionEvent e) {
        // A false return here does not stop double tap detection, which the detector still reports
        // to its double tap listener.
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX,
                            final float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onFling(final MotionEvent e1,
                           final MotionEvent e2,
                           final float velocityX,
                           final float velocityY) {
        return false;
    }
}
