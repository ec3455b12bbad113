/*
 * Runs a digital clock as a live wallpaper: each ClockEngine posts a once-per-second Handler tick
 * that calls drawFrame, which locks the surface on every tick. ClockRenderer2 renders the clock
 * into a square bitmap only when the minute changes, or after lastMinute is reset to -1 by a
 * preference change or a new surface. Each frame then fills the background and copies that bitmap
 * centered. A double tap speaks the current time in 12- or 24-hour form through the application's
 * speech engine.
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
import com.prilavex.nightclock.clockface.ClockRenderer2
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DigitalClockService : WallpaperService() {
    /**
     * Service-level and replaced by each engine's init, so touches from any engine reach the most
     * recently built detector.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    val doubleTapListener: GestureDetector.OnDoubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

        // Fires for every event of the second tap; only its up speaks. QUEUE_FLUSH makes a new
        // request cut off the earlier one.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val isSpeak = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak), true) as Boolean
            if (isSpeak && e.actionMasked == MotionEvent.ACTION_UP) {
                val is12Hr = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr), true) as Boolean
                // With Locale.US, "hh:mm a" gives for example "09:05 PM" and "HH:mm" gives
                // "21:05".
                val df = if (is12Hr) SimpleDateFormat("hh:mm a", Locale.US)
                else SimpleDateFormat("HH:mm", Locale.US)

                val time = df.format(Calendar.getInstance().time)
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(time, TextToSpeech.QUEUE_FLUSH, null)
            }
            return false
        }
    }

    /**
     * Required by GestureDetectorCompat; every callback does nothing and returns false.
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
     * Example: clockSize 50 on a 720-pixel canvas gives 50 * 718 / 100 = 359, already odd and
     * returned as is; a 1080 canvas at 100 gives 1078, stepped down to 1077.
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
         * Last rendered minute, 0 to 59; -1 matches no minute, so assigning it forces a re-render
         * and an announceTime call on the next frame.
         */
        private var lastMinute: Int
        private val tickRunnable: Runnable
        private var visible: Boolean

        init {
            gestureDetector = GestureDetectorCompat(applicationContext, gestureListener)
            gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
            // This store is named by packageName; onCreate adds the default preference store, and
            // onDestroy unregisters from both.
            getSharedPreferences(packageName, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this)
            visible = true
            // Binds to the looper of the thread that constructs the engine, which then runs every
            // tick and draw.
            handler = Handler()
            lastMinute = -1
            tickRunnable = TickRunnable()
        }

        fun drawFrame() {
            val cal = Calendar.getInstance()
            val holder = surfaceHolder
            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                canvas?.let {
                    val min = Math.min(it.width, it.height)
                    if (bitmap == null) {
                        // Sized once to the shorter side of the first locked canvas and reused by
                        // all later frames.
                        bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
                    }
                    // The clock face is only re-rendered when the minute changes
                    if (cal.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = cal.get(Calendar.MINUTE)
                        AppNightClocks.getInstance()!!.announceTime()
                        ClockRenderer2.drawClock(applicationContext,
                            bitmap, computeClockSize(min)
                        )
                    }
                    val color = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(applicationContext, R.color.colorPrimary)
                    ) as Int
                    // The fill and copy repeat every second even when the bitmap is unchanged,
                    // since lockCanvas does not keep the previous frame's pixels.
                    it.drawColor(color)
                    ClockRenderer2.drawCentered(it, bitmap)
                }
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas)
                }
            } catch (e: Throwable) {
                // Unlocks and posts the canvas if drawing throws, so the surface is not left
                // locked; the exception is dropped.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
        }

        fun scheduleTick() {
            // Clearing first folds any pending tick, such as the immediate one from
            // onVisibilityChanged, into one delayed run.
            handler.removeCallbacks(tickRunnable)
            if (visible) {
                handler.postDelayed(tickRunnable, 1000)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(tickRunnable)
            getSharedPreferences(packageName, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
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
            // Any change in either registered store re-renders the clock on the next tick.
            lastMinute = -1
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            visible = true
            // Makes the first frame on the new surface render the clock.
            lastMinute = -1
            scheduleTick()
            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // With visible false, scheduleTick stops re-posting, ending the loop until a surface
            // is created again.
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
                // start.
                scheduleTick()
                drawFrame()
            }
        }
    }
}
