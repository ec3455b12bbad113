/*
 * Gives AnalogClockOnesService the OnGestureListener its GestureDetectorCompat needs. Each
 * callback is empty or returns false, so ordinary gestures have no effect on the wallpaper, and
 * only the double-tap listener attached to the detector reacts.
 */
package com.prilavex.nightclock.service

import android.view.GestureDetector
import android.view.MotionEvent

class OnesServiceGestureListener internal constructor() :
    GestureDetector.OnGestureListener {
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }
}
