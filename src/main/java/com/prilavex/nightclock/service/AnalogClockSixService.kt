/*
 * Runs an analog clock as a live wallpaper. Each ClockEngine posts a TickRunnable on its handler
 * every second while visible, and each tick calls drawFrame. drawFrame renders the face into a
 * cached square bitmap only when the minute differs from lastMinute. Preference changes and
 * surface creation reset lastMinute to -1. It then fills the background, centres that bitmap and,
 * when the show-second setting is on, calls drawHands on top. A double tap on the wallpaper speaks
 * the current time through the app's speech engine.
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
import com.prilavex.nightclock.clockface.ClockRenderer
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockSixService : WallpaperService() {

    /**
     * Assigned in each ClockEngine's init, so with several engines alive every engine's
     * onTouchEvent feeds the one created last.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * Every callback does nothing and returns false; this listener is only there to build
     * gestureDetector, whose double taps go to doubleTapListener.
     */
    val gestureListener = object : GestureDetector.OnGestureListener {
        override fun onDown(motionEvent: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(motionEvent: MotionEvent) {

        }

        override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(motionEvent: MotionEvent) {

        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }
    }

    val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
            return false
        }

        // This runs for each event inside a double tap (down, moves and up); one double tap speaks
        // once, on the up. QUEUE_FLUSH makes each call replace any speech still playing.
        override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
            // Both settings default to true when unset, so speaking and the 12-hour format are on
            // until turned off.
            if(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak), true) as Boolean && motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                var format: SimpleDateFormat?
                if (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr), true) as Boolean) {
                    // With Locale.US, 14:05 becomes "02:05 PM" with this pattern and "14:05" with
                    // the 24-hour pattern below.
                    format = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    format = SimpleDateFormat("HH:mm", Locale.US)
                }
                val calendar = Calendar.getInstance()
                val timeStamp = format.format(calendar.time)
                // The !! assertions require the app instance and its speech engine to exist by the
                // time a double tap arrives.
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(timeStamp, TextToSpeech.QUEUE_FLUSH, null)
            }
            return false
        }

        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            return false
        }
    }

    override fun onCreateEngine(): WallpaperService.Engine {
        return ClockEngine()
    }

    // Scales the side by the clock size percentage and keeps the result odd
    fun calcClockSize(screenWidth: Int):Int{
        val percent = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        var calcSize = percent * (screenWidth-2) / 100
        if ((calcSize and 1) == 0) calcSize-=1
        return calcSize
    }

    /**
     * One engine per wallpaper instance. It listens to the named preferences file from init and to
     * the default preferences from onCreate, and drops both in onDestroy; a change in either
     * forces a face redraw.
     */
    private inner class ClockEngine : WallpaperService.Engine(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Built without a looper argument, so ticks run on the thread that creates the engine.
         */
        private val handler = Handler()
        /**
         * Sized from the first locked canvas and never recreated, so it keeps that size for the
         * engine's life.
         */
        private var backBuffer: Bitmap? = null
        private var visible = true
        /**
         * -1 matches no minute value (0 to 59), so the next drawFrame redraws the face.
         */
        private var lastMinute: Int = -1

        private val tickRunnable: Runnable = TickRunnable()

        init {
            gestureDetector = GestureDetectorCompat(applicationContext,gestureListener)
            gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
            val prefs = getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            prefs.registerOnSharedPreferenceChangeListener(this)
        }

        fun drawFrame(){
            val calendar = Calendar.getInstance()
            // With seconds hidden, the frame is skipped until the minute changes, so the surface
            // is updated about once a minute.
            if(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean || calendar.get(Calendar.MINUTE) != lastMinute ) {
                val holder = surfaceHolder
                var canvas: Canvas? = null
                try {
                    canvas = holder.lockCanvas()
                    if (canvas != null) {
                        // The shorter side gives a square that fits; a 1080 x 1920 canvas yields
                        // 1080.
                        val screenSide = Math.min(canvas.width, canvas.height)
                        if (backBuffer == null) {
                            backBuffer = Bitmap.createBitmap(screenSide, screenSide, Bitmap.Config.ARGB_8888)
                        }
                        if (calendar.get(Calendar.MINUTE) != lastMinute ) {
                            // Draw static elements on backBuffer
                            lastMinute = calendar.get(Calendar.MINUTE)
                            // Runs on every face redraw, so a preference change or a new surface
                            // also triggers it, not only a new minute.
                            AppNightClocks.getInstance()!!.announceTime()
                            ClockRenderer.drawFace(applicationContext, backBuffer, calcClockSize(screenSide))
                        }
                        val backgroundColor = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this@AnalogClockSixService, R.color.colorPrimary)) as Int
                        // Filling the whole canvas first covers the area outside the square bitmap
                        // and paints over the previous frame.
                        canvas.drawColor(backgroundColor)
                        ClockRenderer.drawBitmapCentered(canvas, backBuffer)
                        if(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean) {
                            ClockRenderer.drawHands(this@AnalogClockSixService, canvas, calcClockSize(screenSide))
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
         * Removing first keeps at most one tick pending; not reposting while hidden ends the loop.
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
            // Which key changed is ignored: any setting change makes the next frame redraw the
            // face with current values.
            lastMinute = -1
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            visible = true
            lastMinute = -1
            // The next tick is queued one second out, and drawFrame paints at once rather than
            // waiting for it.
            scheduleTick()
            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Clearing visible stops scheduleTick from reposting if a tick is already running.
            visible = false
            handler.removeCallbacks(tickRunnable)
        }

        override fun onTouchEvent(motionEvent: MotionEvent) {
            super.onTouchEvent(motionEvent)
            gestureDetector!!.onTouchEvent(motionEvent)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // The parameter shadows the field, which stays unchanged here. Posting runs a tick at
            // once, and that tick keeps rescheduling only while the field, set by the surface
            // callbacks, is true.
            if (visible) {
                handler.post(tickRunnable)
            } else {
                handler.removeCallbacks(tickRunnable)
            }
        }

        inner class TickRunnable : Runnable {
            override fun run() {
                // Queuing the next tick before drawing keeps the one-second period from stretching
                // by the draw time.
                scheduleTick()
                drawFrame()
            }
        }

    }

}
