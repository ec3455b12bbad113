/*
 * Runs a live wallpaper that draws an analog clock once a second and speaks the time on a double
 * tap. Each ClockEngine runs a Handler loop: DrawRunnable queues itself one second ahead and then
 * calls drawFrame. drawFrame paints the background, a cached face bitmap and, if enabled, a second
 * hand. The face bitmap is repainted only when the minute changes or when lastMinute is reset to
 * -1, which surface creation and every preference change do. Touches pass from the engine into a
 * GestureDetectorCompat whose double-tap listener reads the speech and 12-hour preferences and
 * hands the formatted time to the app's speech engine.
 */
package com.prilavex.nightclock.service

import android.content.Context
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
import android.content.SharedPreferences
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.clockface.ClockDrawer
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockFiveService : WallpaperService() {

    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * GestureDetectorCompat takes an OnGestureListener in its constructor; this one ignores every
     * gesture, so only doubleTapListener reacts to touches.
     */
    val gestureListener: GestureDetector.OnGestureListener = NoOpGestureListener()
    val doubleTapListener: GestureDetector.OnDoubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        // This runs for each event inside the double tap; only the up of the second tap speaks.
        // QUEUE_FLUSH drops speech still queued. Returning false leaves the event unconsumed.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val isSpeak = Preferences.getInstance()!!.getValue(
                    getString(R.string.prefKeyisSpeak), true
            ) as Boolean
            if (isSpeak && e.actionMasked == MotionEvent.ACTION_UP) {
                val is12Hr = Preferences.getInstance()!!.getValue(
                        getString(R.string.prefKeyis12Hr), true
                ) as Boolean
                // Both patterns use Locale.US whatever the device locale, so at 21:05 the text is
                // "09:05 PM" in 12-hour mode and "21:05" otherwise.
                val simpleDateFormatTime: SimpleDateFormat
                if (is12Hr) {
                    simpleDateFormatTime = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    simpleDateFormatTime = SimpleDateFormat("HH:mm", Locale.US)
                }
                val currentCal = Calendar.getInstance()
                val text = simpleDateFormatTime.format(currentCal.time)
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

    }

    /**
     * Registers as a listener on two stores: the named preferences file in init and the default
     * shared preferences in onCreate. onDestroy unregisters from both.
     */
    private inner class ClockEngine : Engine(), SharedPreferences.OnSharedPreferenceChangeListener {
        private val drawRunnable: DrawRunnable
        private val handler: Handler
        /**
         * Created once as a square sized by the smaller side of the first canvas locked; every
         * later frame reuses it.
         */
        private var bitmap: Bitmap? = null
        private var visible: Boolean = false
        /**
         * -1 matches no real minute (0 to 59), so setting it forces the next drawFrame to repaint
         * the face.
         */
        private var lastMinute: Int = -1

        init {
            handler = Handler()
            visible = true
            lastMinute = -1
            drawRunnable = DrawRunnable()
            gestureDetector = GestureDetectorCompat(
                    this@AnalogClockFiveService.applicationContext, this@AnalogClockFiveService
                    .gestureListener
            )
            gestureDetector!!.setOnDoubleTapListener(this@AnalogClockFiveService.doubleTapListener)
            val sharedPref = this@AnalogClockFiveService.getSharedPreferences(
                    Preferences.getPreferencesName(),
                    Context.MODE_PRIVATE
            )
            sharedPref.registerOnSharedPreferenceChangeListener(this)
        }

        fun drawFrame() {
            val calendar = Calendar.getInstance()
            val useSecondHand = Preferences.getInstance()!!.getValue(
                    getString(R.string.prefKeyShowSecond), true
            ) as Boolean
            // With the second hand off, ticks within the same minute draw nothing; with it on,
            // every tick redraws so the hand moves.
            if (useSecondHand || calendar.get(Calendar.MINUTE) != this.lastMinute) {
                var c: Canvas? = null
                val holder = surfaceHolder
                try {
                    c = holder.lockCanvas()
                    if (c != null) {
                        // The smaller side keeps the face square; on a 1080x2340 canvas wd is
                        // 1080.
                        val wd = Math.min(c.width, c.height)
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(wd, wd, Bitmap.Config.ARGB_8888)
                        }
                        // The clock face is redrawn only when the minute changes
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            this.lastMinute = calendar.get(Calendar.MINUTE)
                            // announceTime runs once per new minute, and also on any frame after
                            // lastMinute was reset.
                            AppNightClocks.getInstance()!!.announceTime()
                            ClockDrawer.drawFace(
                                    this@AnalogClockFiveService.applicationContext, bitmap,
                                    this@AnalogClockFiveService.computeClockSize(wd)
                            )
                        }
                        val backgroundColor = Preferences.getInstance()!!.getValue(
                                getString(R.string.prefKeyBackGroundColor),
                                ContextCompat.getColor(
                                        this@AnalogClockFiveService, R.color.colorPrimary
                                )
                        ) as Int

                        // Filling the whole canvas first wipes the previous frame's second hand
                        // before the face bitmap is drawn back on top.
                        c.drawColor(backgroundColor)
                        ClockDrawer.drawBitmapCentered(c, bitmap)
                        val useSecondHand1 = Preferences.getInstance()!!.getValue(
                                getString(R.string.prefKeyShowSecond), true
                        ) as Boolean
                        if (useSecondHand1) {
                            ClockDrawer.drawSecondHand(
                                    this@AnalogClockFiveService, c, this@AnalogClockFiveService.computeClockSize(
                                    wd
                            )
                            )
                        }
                    }
                    if (c != null) {
                        holder.unlockCanvasAndPost(c)
                    }
                } catch (e: Throwable) {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c)
                    }
                }
            }
        }

        fun scheduleDraw() {
            // Removing first keeps at most one pending DrawRunnable, so calls from several
            // callbacks don't stack into faster ticks.
            handler.removeCallbacks(drawRunnable)
            if (this.visible) {
                // DrawRunnable calls this before drawFrame, so the next tick is queued one second
                // after the current one starts, however long drawing takes.
                handler.postDelayed(drawRunnable, 1000)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Lets onTouchEvent receive touches, which feed the double-tap detector.
            setTouchEventsEnabled(true)
            val preferences = PreferenceManager.getDefaultSharedPreferences(
                    this@AnalogClockFiveService.applicationContext
            )
            preferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Stops the draw loop, then drops both preference registrations made in init and
            // onCreate.
            this.handler.removeCallbacks(drawRunnable)
            this@AnalogClockFiveService.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(this)
            PreferenceManager.getDefaultSharedPreferences(this@AnalogClockFiveService.applicationContext)
                    .unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onOffsetsChanged(
                xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xPixelOffset: Int, yPixelOffset: Int
        ) {
            super.onOffsetsChanged(
                    xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
            )
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // A change to any key in either store forces a face repaint on the next frame, so new
            // sizes or colours show within about a second.
            this.lastMinute = -1
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceCreated(surfaceHolder: SurfaceHolder) {
            super.onSurfaceCreated(surfaceHolder)
            this.visible = true
            this.lastMinute = -1
            // Queues the next tick and draws at once, so the clock appears without a one-second
            // wait.
            scheduleDraw()
            drawFrame()
        }

        override fun onSurfaceDestroyed(surfaceHolder: SurfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder)
            // With the flag cleared, scheduleDraw queues no further ticks even if a tick already
            // running calls it.
            this.visible = false
            this.handler.removeCallbacks(this.drawRunnable)
        }

        override fun onTouchEvent(motionEvent: MotionEvent) {
            super.onTouchEvent(motionEvent)
            gestureDetector!!.onTouchEvent(motionEvent)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Posts with no delay so a shown wallpaper is drawn straight away; DrawRunnable
                // then keeps the loop going.
                handler.post(drawRunnable)
            } else {
                handler.removeCallbacks(drawRunnable)
            }
        }

        inner class DrawRunnable : Runnable {
            override fun run() {
                scheduleDraw()
                drawFrame()
            }
        }
    }

    /**
     * Scales wd - 2 by the clock-size percentage preference (default 100) with integer division,
     * then subtracts 1 if the result is even. For example, wd 1080 at 100 gives 1078, then 1077;
     * wd 1081 at 50 gives 539, kept as is.
     */
    fun computeClockSize(wd: Int): Int {
        val value = Preferences.getInstance()!!.getValue(
                getString(R.string.prefKeyClockSize), 100
        ) as Int
        val r = (value * (wd - 2)) / 100
        // Forces an odd size
        return if ((r and 1) == 0) (r - 1) else r
    }

    /**
     * Each call builds a new ClockEngine with its own handler, bitmap and draw loop.
     */
    override fun onCreateEngine(): Engine {
        return ClockEngine()
    }

    private class NoOpGestureListener : GestureDetector.OnGestureListener {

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
}
