/*
 * Shows an analog clock as a live wallpaper, with its face and second hand drawn by
 * ClockFaceDrawer2. Each OnesClockEngine repaints about once a second through a self-rescheduling
 * handler task: it fills the background color, draws the cached face bitmap and, if seconds are
 * enabled, draws the second hand. The face bitmap is rebuilt only when the minute changes or
 * lastMinute is reset to -1, as happens on surface creation and preference changes. A double tap
 * speaks the time through the app's speech engine.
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
import com.prilavex.nightclock.clockface.ClockFaceDrawer2
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalogClockOnesService : WallpaperService() {

    /**
     * One field for the whole service; every new OnesClockEngine overwrites it in its init with
     * its own detector.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * Takes the side minus 2 pixels, applies the size percentage and rounds an even result down to
     * odd. For example, 100% of 720 gives 718, which becomes 717, and 75% of 720 gives 538, which
     * becomes 537.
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

    val gestureListener = OnesServiceGestureListener()
    val doubleTapListener = object : GestureDetector.OnDoubleTapListener{
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        // Runs for every event inside the double tap; the time is spoken once, on the up of the
        // second tap.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val isSpeak = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak),true) as Boolean
            if (isSpeak && e.actionMasked == MotionEvent.ACTION_UP){
                // Gives text such as "07:40 AM"; the pattern chosen when 12-hour mode is off gives
                // "19:40".
                var formatter = SimpleDateFormat("hh:mm a", Locale.US)
                var is12Hr = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr),true) as Boolean
                if(!is12Hr){
                    formatter = SimpleDateFormat("HH:mm", Locale.US)
                }
                val date = Calendar.getInstance()
                val text = formatter.format(date.time)
                // QUEUE_FLUSH replaces anything the engine is still speaking, so only the latest
                // time is heard.
                AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(text,android.speech.tts.TextToSpeech.QUEUE_FLUSH,null)


            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }
    }

    override fun onCreateEngine(): Engine {
        return OnesClockEngine()
    }

    /**
     * Listens to two preference stores: the named file from Preferences, registered in init, and
     * the default preferences, registered in onCreate; onDestroy unregisters from both.
     */
    private inner class OnesClockEngine : Engine(),
        SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Allocated on the first drawn frame as a square sized to the shorter canvas side, then
         * reused for the engine's lifetime.
         */
        private var clockBitmap: Bitmap? = null
        private val handler = Handler()
        private var isVisible = true
        /**
         * Minute of the last face rebuild; -1 matches no real minute (0–59), so it forces a
         * rebuild.
         */
        private var lastMinute = -1
        private val redrawTask = OnesRedrawRunnable()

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
            // When the second hand is off, the display only changes per minute, so ticks within
            // the same minute skip drawing entirely.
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

                    // After a reset to -1, this branch also runs announceTime, so creating the
                    // surface or changing a preference triggers an announcement.
                    if (now.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = now.get(Calendar.MINUTE)

                        AppNightClocks.getInstance()!!.announceTime()
                        ClockFaceDrawer2.drawClockFace(
                            applicationContext,clockBitmap!!,computeClockSize(size)
                        )

                    }

                    // Draw the background and the clock face to the canvas
                    val bgcolor = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),ContextCompat.getColor(this@AnalogClockOnesService,R.color.colorPrimary)) as Int
                    canvas.drawColor(bgcolor)
                    ClockFaceDrawer2.drawBitmapCentered(canvas, clockBitmap!!)

                    val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond),true) as Boolean
                    if(showSecond)
                        // The second hand is drawn straight onto the canvas each tick, leaving the
                        // cached face bitmap untouched.
                        ClockFaceDrawer2.drawSecondHand(this@AnalogClockOnesService,canvas,computeClockSize(size))
                }
            } catch (e: Exception) {
                // don't propagate any exceptions
            } finally {
                // Posting in finally ensures a locked canvas is released even if a drawing call
                // threw.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
        }

        fun scheduleRedraw() {
            // Cancels any queued task so that only one tick is ever pending, whichever callback
            // called this.
            handler.removeCallbacks(redrawTask)
            if (isVisible) {
                handler.postDelayed(redrawTask, 1000)
            }
        }



        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Touch delivery to onTouchEvent depends on this; without it the double tap does
            // nothing.
            setTouchEventsEnabled(true)

            // Register listener to pick up preference changes
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@AnalogClockOnesService.applicationContext)

            sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(redrawTask)
            getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
            PreferenceManager.getDefaultSharedPreferences(this@AnalogClockOnesService.applicationContext).unregisterOnSharedPreferenceChangeListener(this)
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
         * Fires for any changed key; the rebuild waits for the next tick's minute check.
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
            // Scheduling before drawFrame keeps the loop alive regardless of how the first frame
            // goes.
            scheduleRedraw()

            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)

            isVisible = false
            // isVisible is now false, so the loop ends and is restarted only by a new surface.
            handler.removeCallbacks(redrawTask)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureDetector!!.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // Runs a frame immediately when shown; the runnable keeps re-posting itself while
                // isVisible is true.
                handler.post (redrawTask)

            } else {
                handler.removeCallbacks(redrawTask)
            }
        }

        /**
         * Queues the next tick first and then draws; drawFrame swallows exceptions, so the cadence
         * survives a failed frame.
         */
        inner class OnesRedrawRunnable : Runnable{

            override fun run() {
                scheduleRedraw()
                drawFrame()
            }
        }
    }


}
