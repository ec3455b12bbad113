/*
 * Shows an analog clock as a bitmap in an ImageView inside a card, refreshed once per second. On
 * resume a Timer runs TickTask every 1000 ms on its own thread; TickTask posts UpdateRunnable to
 * the UI thread, and UpdateRunnable calls updateClock. updateClock redraws the dial into
 * dialBitmap only when the minute differs from lastMinute. It then copies the dial into
 * imageBitmap through the shared canvas and adds the hands. A preference change resets lastMinute
 * to -1, and setupViews must create the companion bitmaps before the first tick.
 */
package com.prilavex.nightclock.analogclock

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.clockface.ClockFaceDrawer
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

class ClockThreeFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * imageBitmap is the composed frame and canvas draws onto it; all three stay null until
         * the first setupViews call.
         */
        private var dialBitmap: Bitmap? = null
        private var imageBitmap: Bitmap? = null
        private var canvas: Canvas? = null
        /**
         * Set only once, when the bitmaps are created, so a later change in display metrics does
         * not resize them.
         */
        private var clockSize: Int = 0

        fun create(): ClockThreeFragment {
            return ClockThreeFragment()
        }
    }

    /**
     * Calendar.MINUTE ranges from 0 to 59, so -1 never matches and forces a dial redraw on the
     * next update.
     */
    private var lastMinute: Int = 0
    private var updateRunnable: Runnable? = null
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clock_three, container, false);
    }

    override fun setupViews(view: View) {
        val sharedPref = activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
        sharedPref.registerOnSharedPreferenceChangeListener(this)

        lastMinute = -1
        updateRunnable = UpdateRunnable();

        // The bitmaps are shared by all instances and created only once
        if (dialBitmap == null) {
            // Taking the smaller side gives a square bitmap that fits the screen in either
            // orientation.
            clockSize = min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
            dialBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            imageBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            canvas = Canvas(imageBitmap)
        }
    }

    // Scales the size by the clock size preference and keeps the result odd
    fun computeClockSize(size: Int): Int {
        val clockSizePercentage: Int = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // Example: size 1080 at 100% gives 1078, which is even and becomes 1077, while 50% gives
        // 539 and stays odd.
        val clockSize = (clockSizePercentage * (size - 2)) / 100
        return if (((clockSize and 1) == 0)) clockSize - 1 else clockSize
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration in setupViews, so preference changes stop reaching a
        // fragment that has no view.
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Any key resets lastMinute, so the dial is redrawn with current settings at the next
        // tick.
        lastMinute = -1
    }

    override fun onResume() {
        super.onResume()
        // A cancelled Timer cannot be scheduled again, so each resume makes a new one whose first
        // tick runs at once.
        timer = Timer()
        timer!!.scheduleAtFixedRate(TickTask(), 0, 1000)
    }

    override fun onPause() {
        super.onPause()
        // This depends on onResume having assigned timer beforehand.
        timer!!.cancel()
    }

    private inner class UpdateRunnable : Runnable {
        override fun run() {
            // The check runs again on the UI thread because the fragment may have become inactive
            // after the post.
            if (isFragmentActive()) {
                updateClock()
            }
        }
    }

    private fun updateClock() {
        val calendar = Calendar.getInstance()

        // The dial is redrawn only when the minute changes. dialRedrawn records whether that
        // happened.
        val dialRedrawn = run {
            if (calendar.get(Calendar.MINUTE) != lastMinute) {
                lastMinute = calendar.get(Calendar.MINUTE)
                ClockFaceDrawer.drawFace(activity!!, dialBitmap, computeClockSize(clockSize))
                return@run true
            }
            return@run false
        }

        // Clearing first stops hands from the previous second from showing through the new frame.
        imageBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockFaceDrawer.drawBitmapCentered(canvas, dialBitmap)

        val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean

        // With seconds hidden, no hands are drawn here and the view is only refreshed on ticks
        // that redrew the dial, about once a minute.
        if (showSecond) {
            ClockFaceDrawer.drawHands(activity!!, canvas, computeClockSize(clockSize))
            view!!.findViewById<ImageView>(R.id.fragment_clockthree_ivclock).setImageBitmap(imageBitmap)
            val card = view!!.findViewById<CardView>(R.id.fragment_analogclockthree_cardMain)
            val backRgound = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int
            card.setCardBackgroundColor(backRgound)
        } else {
            if (dialRedrawn) {
                view!!.findViewById<ImageView>(R.id.fragment_clockthree_ivclock).setImageBitmap(imageBitmap)
                view!!.findViewById<CardView>(R.id.fragment_analogclockthree_cardMain).setCardBackgroundColor(Preferences.getInstance()!!.getValue(
                        getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int)
            }
        }
    }

    private fun postUpdate() {
        try {
            // Called from the timer thread; a detached fragment makes activity!! throw, and the
            // catch logs that instead of ending the timer thread.
            activity!!.runOnUiThread(updateRunnable)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private inner class TickTask : TimerTask() {
        override fun run() {
            if (isFragmentActive()) {
                postUpdate()
            }
        }
    }

}
