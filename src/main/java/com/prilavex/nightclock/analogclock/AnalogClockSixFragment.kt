/*
 * Draws an analog clock into an ImageView and refreshes it every second with a java.util.Timer
 * between onStart and onStop. TickTask fires on the timer's own thread and only posts redrawTask
 * to the UI thread, where drawClock does the drawing. When the minute rolls over, a face bitmap is
 * rendered through ClockRenderer and then copied into secondsBitmap, and drawHands paints on top
 * of it when seconds are enabled. Any preference change resets lastMinute, so the next tick
 * re-renders the face and applies the background color again.
 */
package com.prilavex.nightclock.analogclock

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prilavex.nightclock.R
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.clockface.ClockRenderer
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class AnalogClockSixFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    private var lastMinute: Int = 0
    private var timer: Timer? = null

    /**
     * Built in setupViews and posted to the UI thread by every tick.
     */
    private lateinit var redrawTask: Runnable

    override fun clearViews() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clock_six, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
        clearViews()
    }

    override fun setupViews(view: View) {
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)
        // -1 never matches a real minute, so the first tick after setup always renders the face.
        lastMinute = -1

        redrawTask = RedrawTask()
        // Companion state outlives the fragment, so only the first instance allocates. Later
        // instances draw into the same bitmaps, which keep the size taken from the display metrics
        // at that time.
        if (faceBitmap == null) {
            val displayMetrics = resources.displayMetrics
            clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            secondsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            canvas = Canvas(secondsBitmap)
        }
    }

    /**
     * Any key triggers this, not only clock settings. The face and background are refreshed on the
     * next tick.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        lastMinute = -1
    }

    override fun onStart() {
        super.onStart()
        timer = Timer()
        timer!!.scheduleAtFixedRate(TickTask(), 0, 1000)
    }

    override fun onStop() {
        super.onStop()
        // Cancelling the timer stops ticks from posting while the fragment is stopped.
        timer!!.cancel()
    }

    private inner class RedrawTask() : Runnable {
        override fun run() {
            if (isAdded)
                drawClock()
        }
    }

    private inner class TickTask() : TimerTask() {

        override fun run() {
            // Runs off the UI thread, so it only hands the work over.
            if (isAdded)
                postToUi()
        }
    }

    private fun drawClock() {
        var redrawFace = false

        val calendar = Calendar.getInstance()

        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE)
            redrawFace = true
            // The face goes into faceBitmap at the scaled size, and drawBitmapCentered then copies
            // it onto canvas.
            ClockRenderer.drawFace(activity!!, faceBitmap, computeClockSize(
                clockSize))
        }

        // Erasing first means each tick starts from a clean copy of the face.
        secondsBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockRenderer.drawBitmapCentered(canvas, faceBitmap)

        val preferences = Preferences.getInstance()!!
        val isShowSecond = preferences
            .getValue(getString(R.string.prefKeyShowSecond), true) as Boolean

        if (isShowSecond) {
            ClockRenderer.drawHands(activity!!, canvas,
                computeClockSize(clockSize))

            view!!.findViewById<AppCompatImageView>(
                R.id.fragment_clocksix_ivclock).setImageBitmap(
                    secondsBitmap)

            view!!.findViewById<CardView>(
                R.id.fragment_analogclocksix_cardMain).setCardBackgroundColor(
                preferences.getValue(getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int)
        } else {
            // With seconds hidden nothing changes between minutes, so the views are refreshed only
            // together with the face.
            if (redrawFace) {
                view!!.findViewById<AppCompatImageView>(
                    R.id.fragment_clocksix_ivclock).setImageBitmap(
                    secondsBitmap)
                view!!.findViewById<CardView>(
                    R.id.fragment_analogclocksix_cardMain).setCardBackgroundColor(
                    preferences.getValue(getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int)
            }

        }

    }

    /**
     * Exceptions, such as the one from a null activity after detaching, are printed here instead
     * of reaching the timer thread.
     */
    private fun postToUi() {
        try {
            activity!!.runOnUiThread(redrawTask)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun computeClockSize(clockSize: Int): Int {
        var clockSize = clockSize
        val preferences = Preferences.getInstance()!!
        val clockScale = preferences.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // Example: size 720 at scale 80 gives 80 * 718 / 100 = 574 after integer division. That is
        // even and becomes 573, while an odd result is returned unchanged.
        clockSize = (clockScale * (clockSize - 2) / 100)

        if (clockSize and 1 == 0) {
            clockSize -= 1
        }

        return clockSize

    }

    companion object {
        private var faceBitmap: Bitmap? = null
        private var secondsBitmap: Bitmap? = null
        private var canvas: Canvas? = null
        private var clockSize: Int = 0

        fun createFragment() = AnalogClockSixFragment()
    }
}
