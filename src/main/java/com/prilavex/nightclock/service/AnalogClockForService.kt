/*
 * Shows an analog clock as a live wallpaper. Each ClockEngine runs a handler loop that repaints
 * about once a second: it fills the background color, draws a cached face bitmap made by
 * ClockFaceDrawer and, when seconds are enabled, draws the hands. The face bitmap is repainted
 * only when the minute differs from lastMinute, and resetting lastMinute to -1 forces that
 * repaint. The loop starts in onSurfaceCreated and stops on surface destruction, on hiding or on
 * engine destruction. A double tap speaks the current time.
 */
package com.prilavex.nightclock.service

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.preference.PreferenceManager
import android.service.wallpaper.WallpaperService
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.clockface.ClockFaceDrawer
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockForService : WallpaperService() {

    /**
     * Shared by every engine of this service; each ClockEngine's init replaces it with a new
     * detector wired to gestureListener and doubleTapListener.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * Scales the side minus 2 pixels by the clock-size percentage, then forces an odd result. For
     * example, 100% of 1080 gives 1078, which becomes 1077, while 50% gives 539, which is already
     * odd.
     */
    fun computeClockSize(availableSize : Int) : Int{
        val sizePercent = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        var clockSize = sizePercent*(availableSize-2)/100

        // Make sure the size is odd
        if ((clockSize and 1) == 0) {
            clockSize = clockSize-1
        }
        return clockSize
    }

    val gestureListener = ForServiceGestureListener()
    val doubleTapListener = object : GestureDetector.OnDoubleTapListener{
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        // Runs for every event inside the double tap; the time is spoken once, on the up of the
        // second tap.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val isSpeak = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak),true) as Boolean
            if (isSpeak && e.actionMasked == MotionEvent.ACTION_UP){
                // "hh:mm a" gives text such as "09:05 PM", and the 24-hour pattern below gives
                // "21:05"; Locale.US keeps the AM/PM marker in English.
                var formatter = SimpleDateFormat("hh:mm a", Locale.US)
                var is12Hr = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr),true) as Boolean
                if(!is12Hr){
                    formatter = SimpleDateFormat("HH:mm", Locale.US)
                }
                val date = Calendar.getInstance()
                val text = formatter.format(date.time)
                // QUEUE_FLUSH drops any speech still queued, so quick repeated double taps don't
                // stack announcements.
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(text,android.speech.tts.TextToSpeech.QUEUE_FLUSH,null)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }
    }

    override fun onCreateEngine(): Engine {
        return ClockEngine()
    }

    /**
     * It listens to the app's named preference file, registered in init, and to the default
     * preferences, registered in onCreate; onDestroy unregisters both.
     */
    private inner class ClockEngine : Engine(),
        SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Created once, on the first frame that gets a canvas, as a square of the shorter canvas
         * side.
         */
        private var clockBitmap: Bitmap? = null
        private val handler = Handler()
        private var isVisible = true
        /**
         * Minute of the last face repaint; -1 never equals Calendar.MINUTE, which runs from 0 to
         * 59.
         */
        private var lastMinute = -1
        private val redrawTask = RedrawRunnable()

        init {
            gestureDetector = GestureDetectorCompat(applicationContext, gestureListener)
            gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
            val prefsName =  Preferences.getPreferencesName()
            // Register listener to pick up preference changes
            val sharedPreferences =
                getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        fun drawFrame() {
            val now = Calendar.getInstance()
            val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond),true) as Boolean
            // With seconds hidden, nothing on screen changes within a minute, so those ticks
            // return before locking the canvas.
            if (!showSecond && now.get(Calendar.MINUTE) == lastMinute) {
                return
            }

            val holder = surfaceHolder

            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                if (canvas != null) {
                    val size = Math.min(canvas.width, canvas.height)
                    if (clockBitmap == null) {
                        clockBitmap = Bitmap.createBitmap(
                            size, size,
                            Bitmap.Config.ARGB_8888
                        )
                    }

                    // This also holds right after lastMinute is reset to -1, so surface creation
                    // and preference changes call announceTime as well as repainting the face.
                    if (now.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = now.get(Calendar.MINUTE)

                        AppNightClocks.getInstance()!!.announceTime()
                        ClockFaceDrawer.drawFace(
                            applicationContext,
                            clockBitmap!!,
                            computeClockSize(size)
                        )

                    }

                    // Draw the background and the clock face to the canvas
                    val bgcolor = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),ContextCompat.getColor(this@AnalogClockForService,R.color.colorPrimary)) as Int
                    canvas.drawColor(bgcolor)
                    ClockFaceDrawer.drawBitmapCentered(canvas,clockBitmap!!)

                    val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond),true) as Boolean
                    if(showSecond)
                    // The hands go onto the canvas each tick, not into clockBitmap, so the cached
                    // face stays unchanged within the minute.
                    ClockFaceDrawer.drawHands(this@AnalogClockForService, canvas, computeClockSize(size))
                }
            } catch (e: Exception) {
                // don't propagate any exceptions
            } finally {
                // Unlocking in finally posts the canvas even when drawing threw, so the surface is
                // not left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
        }

        fun scheduleRedraw() {
            // Removing any pending task first keeps at most one tick queued, even when several
            // callbacks schedule.
            handler.removeCallbacks(redrawTask)
            if (isVisible) {
                handler.postDelayed(redrawTask, 1000)
            }
        }



        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Without this, the engine gets no onTouchEvent calls and the double tap cannot fire.
            setTouchEventsEnabled(true)

            // Register listener to pick up preference changes
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@AnalogClockForService.applicationContext)

            sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(redrawTask)
            getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
            PreferenceManager.getDefaultSharedPreferences(this@AnalogClockForService.applicationContext).unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onOffsetsChanged(
            xOffset: Float, yOffset: Float,
            xOffsetStep: Float, yOffsetStep: Float,
            xPixelOffset: Int, yPixelOffset: Int
        ) {
            super.onOffsetsChanged(
                xOffset, yOffset, xOffsetStep, yOffsetStep,
                xPixelOffset, yPixelOffset
            )
        }

        /**
         * Any key triggers this; the face is repainted on the next tick, not here.
         */
        override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
            // Force the clock face to be redrawn
            lastMinute = -1
        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int, width: Int, height: Int
        ) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            isVisible = true
            lastMinute = -1
            // The next tick is queued before this first frame is drawn, so the loop keeps going.
            scheduleRedraw()

            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)

            isVisible = false
            // With isVisible false, scheduleRedraw stops re-posting, so the loop stays stopped
            // until onSurfaceCreated runs again.
            handler.removeCallbacks(redrawTask)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureDetector!!.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Draws at once on becoming visible; the task then re-posts itself while isVisible
                // is true.
                handler.post (redrawTask)

            } else {
                handler.removeCallbacks(redrawTask)
            }
        }

        /**
         * Each run queues the next tick before drawing; drawFrame catches its own exceptions, so a
         * failed frame does not end the loop.
         */
        inner class RedrawRunnable : Runnable{

            override fun run() {
                scheduleRedraw()
                drawFrame()
            }
        }
    }


}
