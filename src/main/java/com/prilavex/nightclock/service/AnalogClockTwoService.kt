/*
 * Runs an analog clock as a live wallpaper: each ClockEngine drives a once-per-second Handler tick
 * that calls drawFrame. ClockFaceRenderer2 renders the face into a square bitmap only when the
 * minute changes, or after lastMinute is reset to -1 by a preference change or a new surface.
 * Every drawn frame then fills the background, copies the bitmap centered and optionally adds the
 * second hand. A double tap, routed through the shared gesture detector, speaks the current time
 * through the application's speech engine.
 */
package com.prilavex.nightclock.service

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.preference.PreferenceManager
import android.service.wallpaper.WallpaperService
import android.speech.tts.TextToSpeech
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.clockface.ClockFaceRenderer2
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockTwoService : WallpaperService() {
    /**
     * Held at service level, so each engine's init replaces it, and touches from any engine go to
     * the most recently built detector.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    val doubleTapListener: GestureDetector.OnDoubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

        // This is called for each event of the second tap (down, moves, up); speech is requested
        // once, on the up.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val isSpeak = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak), true) as Boolean
            if (isSpeak && e.actionMasked == MotionEvent.ACTION_UP) {
                val is12Hr = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr), true) as Boolean
                // With Locale.US, "hh:mm a" gives text such as "09:05 PM" and "HH:mm" gives
                // "21:05".
                val df = if (is12Hr) SimpleDateFormat("hh:mm a", Locale.US)
                else SimpleDateFormat("HH:mm", Locale.US)

                val time = df.format(Calendar.getInstance().time)
                // QUEUE_FLUSH drops whatever the engine is still saying, so repeated double taps
                // don't queue up.
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(time, TextToSpeech.QUEUE_FLUSH, null)
            }
            return false
        }
    }

    /**
     * Every callback does nothing and returns false; GestureDetectorCompat requires an
     * OnGestureListener, and the double-tap behavior comes from doubleTapListener attached beside
     * it.
     */
    val gestureListener: GestureDetector.OnGestureListener = object : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * Scales the usable side (canvasSize minus 2 pixels) by the clock-size percentage with integer
     * division, then steps an even result down by one; for example 80 on a 1080 canvas gives 80 *
     * 1078 / 100 = 862, returned as 861, and the default 100 gives 1078, returned as 1077.
     */
    fun computeClockSize(canvasSize: Int): Int {
        val clockSize = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        val size = (clockSize * (canvasSize - 2)) / 100
        // Force an odd size
        return if (size and 1 == 0) size - 1 else size
    }

    override fun onCreateEngine(): Engine {
        return ClockEngine()
    }

    private inner class ClockEngine : Engine(), SharedPreferences.OnSharedPreferenceChangeListener {
        private var bitmap: Bitmap? = null
        private val handler: Handler
        /**
         * Minute of the last face render, 0 to 59; -1 matches no minute, so assigning it forces a
         * re-render and an announceTime call on the next drawn frame.
         */
        private var lastMinute: Int
        private val tickRunnable: Runnable
        private var visible: Boolean

        init {
            gestureDetector = GestureDetectorCompat(applicationContext, gestureListener)
            gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
            getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this)
            visible = true
            handler = Handler()
            lastMinute = -1
            tickRunnable = TickRunnable()
        }

        fun drawFrame() {
            val cal = Calendar.getInstance()
            val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean
            // Without a second hand the face only needs redrawing when the minute changes
            if (showSecond || cal.get(Calendar.MINUTE) != lastMinute) {
                val holder = surfaceHolder
                var canvas: Canvas? = null
                try {
                    canvas = holder.lockCanvas()
                    if (canvas != null) {
                        val min = Math.min(canvas.width, canvas.height)
                        // Sized once to the shorter side of the first locked canvas and reused by
                        // every later frame.
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
                        }
                        // With the second hand on, this runs every second, but the face render and
                        // announcement still happen only on a new minute or after a reset.
                        if (cal.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = cal.get(Calendar.MINUTE)
                            AppNightClocks.getInstance()!!.announceTime()
                            ClockFaceRenderer2.drawClock(applicationContext,
                                bitmap, computeClockSize(min)
                            )
                        }
                        val color = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),
                            ContextCompat.getColor(this@AnalogClockTwoService, R.color.colorPrimary)
                        ) as Int
                        canvas.drawColor(color)
                        // Order matters: the fill covers the previous frame, the face goes over
                        // it, and the second hand is drawn last so it sits on top.
                        ClockFaceRenderer2.drawBitmapCentered(canvas, bitmap)
                        if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean) {
                            ClockFaceRenderer2.drawSecondHand(this@AnalogClockTwoService,
                                canvas, computeClockSize(min)
                            )
                        }
                    }
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                } catch (e: Throwable) {
                    // Unlocks and posts the canvas when drawing throws, so the surface is not left
                    // locked; the exception is dropped and the next tick runs as usual.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }

        fun scheduleTick() {
            // Removing first folds any pending tick, including the immediate one posted by
            // onVisibilityChanged, into a single run one second out.
            handler.removeCallbacks(tickRunnable)
            if (visible) {
                handler.postDelayed(tickRunnable, 1000)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            // Registers on the default preference store in addition to the one named by
            // Preferences in init; onDestroy unregisters from both.
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(tickRunnable)
            getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onOffsetsChanged(
            xOffset: Float,
            yOffset: Float,
            xOffsetStep: Float,
            yOffsetStep: Float,
            xPixelOffset: Int,
            yPixelOffset: Int
        ) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset)
        }

        override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
            // Any key in either registered store makes the next frame re-render the face with
            // current settings.
            lastMinute = -1
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            visible = true
            lastMinute = -1
            scheduleTick()
            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            visible = false
            handler.removeCallbacks(tickRunnable)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureDetector!!.onTouchEvent(event)
        }

        override fun onVisibilityChanged(nowVisible: Boolean) {
            if (nowVisible) {
                // Draws at once on becoming visible; that tick then keeps the loop going through
                // scheduleTick.
                handler.post(tickRunnable)
            } else {
                handler.removeCallbacks(tickRunnable)
            }
        }

        inner class TickRunnable : Runnable {
            override fun run() {
                // Posting the next tick before drawing keeps runs about one second apart, start to
                // start, regardless of how long drawFrame takes.
                scheduleTick()
                drawFrame()
            }
        }
    }
}
