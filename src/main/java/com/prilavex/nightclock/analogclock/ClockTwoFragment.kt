/*
 * Drives a second analog clock variant, built from the same tick chain: Timer, TickTask, UI-thread
 * post, UpdateRunnable, updateClock. Its faces are drawn with ClockFaceDrawer2. The face is
 * rebuilt only when the minute changes or a preference resets lastMinute. Each frame clears
 * imageBitmap, centers the cached dial on it, and adds the second hand when enabled. The dial,
 * frame and canvas live in the companion object and are created by the first setupViews, which
 * must come before any tick.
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
import com.prilavex.nightclock.clockface.ClockFaceDrawer2
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

class ClockTwoFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * These fields are shared by every instance; imageBitmap backs canvas, and both bitmaps
         * are clockSize pixels square.
         */
        private var dialBitmap: Bitmap? = null
        private var imageBitmap: Bitmap? = null
        private var canvas: Canvas? = null
        /**
         * The smaller screen dimension in pixels, fixed when the bitmaps are first created.
         */
        private var clockSize: Int = 0

        fun create(): ClockTwoFragment {
            return ClockTwoFragment()
        }
    }

    /**
     * A value of -1 matches no real minute (0 to 59), so it marks the dial as stale.
     */
    private var lastMinute: Int = 0
    private var updateRunnable: Runnable? = null
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clock_two, container, false);
    }

    override fun setupViews(view: View) {
        val sharedPref = activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
        sharedPref.registerOnSharedPreferenceChangeListener(this)

        // Resetting here makes the first update after a view is set up draw the dial.
        lastMinute = -1
        updateRunnable = UpdateRunnable();

        // The bitmaps are shared by all instances and created only once
        if (dialBitmap == null) {
            clockSize = min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
            dialBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            imageBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            canvas = Canvas(imageBitmap)
        }
    }

    // Scales the size by the clock size preference and keeps the result odd
    fun computeClockSize(size: Int): Int {
        val clockSizePercentage: Int = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // Example: size 720 at 100% gives 718, which becomes 717, while 75% of 718 is 538, which
        // becomes 537.
        val clockSize = (clockSizePercentage * (size - 2)) / 100
        return if (((clockSize and 1) == 0)) clockSize - 1 else clockSize
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in setupViews.
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Every key invalidates the dial, not only the size or color keys.
        lastMinute = -1
    }

    override fun onResume() {
        super.onResume()
        timer = Timer()
        // The first run is immediate, then every 1000 ms on the Timer's background thread.
        timer!!.scheduleAtFixedRate(TickTask(), 0, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Assumes onResume has already created timer.
        timer!!.cancel()
    }

    private inner class UpdateRunnable : Runnable {
        override fun run() {
            // The fragment may stop being active between the post and this run, hence the second
            // check.
            if (isFragmentActive()) {
                updateClock()
            }
        }
    }

    private fun updateClock() {
        val calendar = Calendar.getInstance()

        // True only on a tick where the minute changed and the dial was drawn again; the else
        // branch below uses it to skip view updates.
        val dialRedrawn = run {
            if (calendar.get(Calendar.MINUTE) != lastMinute) {
                lastMinute = calendar.get(Calendar.MINUTE)
                ClockFaceDrawer2.drawClockFace(activity!!, dialBitmap, computeClockSize(clockSize))
                return@run true
            }
            return@run false
        }

        // Without clearing, pixels from the last second hand would remain outside the dial's
        // opaque areas.
        imageBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockFaceDrawer2.drawBitmapCentered(canvas, dialBitmap)

        val showSecond = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean

        if (showSecond) {
            // Only the second hand is drawn per tick; any other hands would have to be part of the
            // dial drawn once per minute.
            ClockFaceDrawer2.drawSecondHand(activity!!, canvas, computeClockSize(clockSize))
            view!!.findViewById<ImageView>(R.id.fragment_clocktwo_ivclock).setImageBitmap(imageBitmap)
            val card = view!!.findViewById<CardView>(R.id.fragment_analogclocktwo_cardMain)
            val backRgound = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int
            card.setCardBackgroundColor(backRgound)
        } else {
            // Without seconds the shown image changes only when the dial does, so other ticks
            // leave the views untouched.
            if (dialRedrawn) {
                view!!.findViewById<ImageView>(R.id.fragment_clocktwo_ivclock).setImageBitmap(imageBitmap)
                view!!.findViewById<CardView>(R.id.fragment_analogclocktwo_cardMain).setCardBackgroundColor(Preferences.getInstance()!!.getValue(
                        getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int)
            }
        }
    }

    private fun postUpdate() {
        try {
            // If the activity is gone, activity!! throws, and the exception is printed rather than
            // escaping into the timer thread.
            activity!!.runOnUiThread(updateRunnable)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private inner class TickTask : TimerTask() {
        override fun run() {
            // Runs off the UI thread and only posts work while the fragment is active.
            if (isFragmentActive()) {
                postUpdate()
            }
        }
    }

}
