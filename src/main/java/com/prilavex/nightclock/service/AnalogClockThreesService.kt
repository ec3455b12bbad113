/*
 * Shows an analog clock as a live wallpaper. A ClockEngine drives it with a handler tick each
 * second while its surface is visible. On each tick, drawFrame redraws the face into a cached
 * square bitmap only when the minute has moved or lastMinute was reset to -1 by a setting change
 * or a new surface. It then paints the background, centres the bitmap and, with the show-second
 * setting on, adds drawSecondHand. A double tap speaks the time through the app's speech engine.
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
import com.prilavex.nightclock.clockface.ClockFaceRenderer
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockThreesService : WallpaperService() {

    /**
     * Shared by all engines of this service; each engine's init overwrites it, so the newest
     * engine's detector handles touches for all of them.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * A no-op gesture listener that returns false everywhere; the detector needs one, and the real
     * work is in doubleTapListener.
     */
    val gestureListener = object : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }
    }

    val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        // This fires for the down, move and up events of a double tap; the time is spoken once,
        // on the up.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            // Speaking and the 12-hour format both default to on when the settings have never been
            // saved.
            if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak), true) as Boolean && e.actionMasked == MotionEvent.ACTION_UP) {
                var format: SimpleDateFormat?
                if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr), true) as Boolean) {
                    // Locale.US fixes the AM/PM text: at 21:30 this prints "09:30 PM", the 24-hour
                    // pattern "21:30".
                    format = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    format = SimpleDateFormat("HH:mm", Locale.US)
                }
                val calendar = Calendar.getInstance()
                val timeStamp = format.format(calendar.time)
                // Fails with a NullPointerException if the app instance or its speech engine is
                // absent when the tap lands.
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(timeStamp, TextToSpeech.QUEUE_FLUSH, null)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }
    }

    override fun onCreateEngine(): WallpaperService.Engine {
        return ClockEngine()
    }

    // Scales the side by the clock size percentage and keeps the result odd
    fun calcClockSize(screenWidth: Int): Int {
        val percent = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // Truncation happens first: 80% of width 720 gives 80 * 718 / 100 = 574, even, so 573 is
        // returned.
        val calcSize = percent * (screenWidth - 2) / 100
        return if (calcSize and 1 == 0) calcSize - 1 else calcSize
    }

    /**
     * Registered as a listener on both the named preferences (init) and the default preferences
     * (onCreate); onDestroy unregisters both.
     */
    private inner class ClockEngine : WallpaperService.Engine(), SharedPreferences.OnSharedPreferenceChangeListener {

        private val handler = Handler()
        /**
         * Created once, at the side length of the first canvas, and reused for every later frame.
         */
        private var backBuffer: Bitmap? = null
        private var visible = true
        /**
         * Starts at -1, which no Calendar minute equals, so the first frame draws the face.
         */
        private var lastMinute: Int = -1

        private val tickRunnable: Runnable = TickRunnable()

        init {
            gestureDetector = GestureDetectorCompat(applicationContext, gestureListener)
            gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
            val prefs = getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            prefs.registerOnSharedPreferenceChangeListener(this)
        }

        fun drawFrame() {
            val calendar = Calendar.getInstance()
            // When the second hand is off, nothing is drawn until the minute changes.
            if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean || calendar.get(Calendar.MINUTE) != lastMinute) {
                val holder = surfaceHolder
                var canvas: Canvas? = null
                try {
                    canvas = holder.lockCanvas()
                    if (canvas != null) {
                        // Using the smaller dimension keeps the square face on screen in both
                        // orientations, e.g. 1920 x 1080 gives 1080.
                        val screenSide = Math.min(canvas.width, canvas.height)
                        if (backBuffer == null) {
                            backBuffer = Bitmap.createBitmap(screenSide, screenSide, Bitmap.Config.ARGB_8888)
                        }
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            // Draw static elements on backBuffer
                            lastMinute = calendar.get(Calendar.MINUTE)
                            // Announces whenever the face is redrawn, which includes resets after
                            // a setting change or surface creation.
                            AppNightClocks.getInstance()!!.announceTime()
                            ClockFaceRenderer.drawClockFace(applicationContext, backBuffer, calcClockSize(screenSide))
                        }
                        val backgroundColor = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this@AnalogClockThreesService, R.color.colorPrimary)) as Int
                        // Covers the full surface, including the margins beside the square bitmap,
                        // before anything else is drawn.
                        canvas.drawColor(backgroundColor)
                        ClockFaceRenderer.drawBitmapCentered(canvas, backBuffer)
                        if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean) {
                            ClockFaceRenderer.drawSecondHand(this@AnalogClockThreesService, canvas, calcClockSize(screenSide))
                        }
                    }
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                } catch (e: Throwable) {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }

        /**
         * Cancelling first prevents duplicate ticks; while not visible no new tick is queued, so
         * the loop stops.
         */
        fun scheduleTick() {
            handler.removeCallbacks(tickRunnable)
            if (visible) {
                handler.postDelayed(tickRunnable, 1000)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            PreferenceManager.getDefaultSharedPreferences(applicationContext).registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(tickRunnable)
            getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
            PreferenceManager.getDefaultSharedPreferences(applicationContext).unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onOffsetsChanged(xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xPixelOffset: Int, yPixelOffset: Int) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // Any key resets the cached minute, so the face picks up new settings on the next
            // frame.
            lastMinute = -1
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        /**
         * Resets state, queues the next tick and draws immediately so the wallpaper appears
         * without a one-second delay.
         */
        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            visible = true
            lastMinute = -1
            scheduleTick()
            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // visible = false makes any in-flight tick skip rescheduling.
            visible = false
            handler.removeCallbacks(tickRunnable)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureDetector!!.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // The visible parameter here is not stored; an immediate tick is posted, and it
            // continues only while the field set by the surface callbacks is true.
            if (visible) {
                handler.post(tickRunnable)
            } else {
                handler.removeCallbacks(tickRunnable)
            }
        }

        inner class TickRunnable : Runnable {
            override fun run() {
                // Rescheduling before drawing keeps ticks one second apart regardless of how long
                // drawing takes.
                scheduleTick()
                drawFrame()
            }
        }

    }

}
