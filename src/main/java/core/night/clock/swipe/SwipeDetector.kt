/*
 * Registers itself as the view's touch listener when it is built and keeps the position of the
 * last ACTION_DOWN. On ACTION_UP it measures the travel along the larger axis against MIN_DISTANCE
 * and reports at most one swipe. The gesture detector sees each event before this check.
 */
package core.night.clock.swipe

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import kotlin.math.abs

/**
 * Reads swipes on the view: a move of at least MIN_DISTANCE px between down and up, named by its
 * main direction. Every touch is also passed on to the gesture detector.
 */
class SwipeDetector(view: View, private val gestureDetector: GestureDetectorCompat) : View.OnTouchListener {

    enum class SwipeType { RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM, BOTTOM_TO_TOP }

    interface OnSwipeListener {
        fun onSwipe(view: View, swipeType: SwipeType)
    }

    private var swipeListener: OnSwipeListener? = null
    private var downX = 0f
    /**
     * Both are 0 until the first ACTION_DOWN, so an UP that comes before any DOWN is measured from
     * (0, 0).
     */
    private var downY = 0f

    init {
        // A view keeps only one touch listener, so this replaces any earlier one.
        view.setOnTouchListener(this)
    }

    fun setSwipeListener(listener: OnSwipeListener) {
        swipeListener = listener
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // Ties go to the horizontal axis: dx = 120, dy = -120 gives LEFT_TO_RIGHT.
                val type = if (abs(dx) >= abs(dy)) {
                    // Only the larger axis counts: dx = 80, dy = 70 reports nothing, even though
                    // the finger moved about 106 px.
                    if (abs(dx) < MIN_DISTANCE) null
                    else if (dx < 0) SwipeType.RIGHT_TO_LEFT else SwipeType.LEFT_TO_RIGHT
                } else {
                    if (abs(dy) < MIN_DISTANCE) null
                    else if (dy > 0) SwipeType.TOP_TO_BOTTOM else SwipeType.BOTTOM_TO_TOP
                }
                if (type != null) swipeListener?.onSwipe(view, type)
            }
        }
        // Returning true consumes every event, ACTION_DOWN included, so the rest of the gesture
        // keeps arriving here and the view's own touch handling never runs.
        return true
    }

    companion object {
        /**
         * It is compared with raw MotionEvent coordinates, so the threshold is in pixels, not dp.
         */
        const val MIN_DISTANCE = 100
    }
}
