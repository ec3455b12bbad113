/*
 * Shows a digital clock image in a fragment, refreshed by a one-second java.util.Timer whose task
 * posts to the UI thread through runOnUiThread. The clock face is rendered by ClockRenderer2 into
 * a cached sourceBitmap, but only when the minute changes or a preference changes. On every tick
 * that cached image is copied into the displayed clockBitmap, and the image view and card
 * background are set again. The bitmaps sit in public companion fields, which keeps them across
 * fragment instances.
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
import com.prilavex.nightclock.clockface.ClockRenderer2
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

class DigitalClockFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var ticker: Timer? = null
    private var uiUpdater: Runnable? = null
    private var lastMinute: Int = 0

    companion object {

        /**
         * Public and shared by all instances, so any code in the program can reach these; they are
         * allocated only once, in the first setupViews.
         */
        var clockBitmap: Bitmap? = null
        var clockSize: Int = 0
        var clockCanvas: Canvas? = null
        var sourceBitmap: Bitmap? = null

        fun newInstance(): DigitalClockFragment {
            return DigitalClockFragment()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_digital_clock_, container, false)
    }

    override fun setupViews(rootView: View) {

        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        if(sourceBitmap == null){
            val displayMetrics = resources.displayMetrics
            // Uses the smaller screen side, so the square bitmap fits whether the device is
            // upright or sideways.
            clockSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            sourceBitmap = Bitmap.createBitmap(
                clockSize,
                clockSize,
                Bitmap.Config.ARGB_8888
            )
            clockBitmap = Bitmap.createBitmap(
                clockSize,
                clockSize,
                Bitmap.Config.ARGB_8888
            )
            clockCanvas = Canvas(clockBitmap!!)
        }

        // -1 is never a real minute, so the first tick after setup renders the face.
        lastMinute = -1
        uiUpdater = DigitalTickRunnable()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
    }

    // scales the size by the clock size preference and keeps the result odd
    fun computeClockSize(size: Int): Int {
        val preferences = Preferences.getInstance()
        val percentage = preferences!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // For size 720 at 80%, this gives 80*718/100 = 574, which is even and so returns 573.
        val computedSize: Int = percentage * (size - 2) / 100
        if (computedSize and 1 == 0)
            return computedSize - 1;
        else
            return computedSize
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Resetting lastMinute makes the next tick re-render with the changed settings.
        lastMinute = -1
    }

    override fun onResume() {
        super.onResume()
        ticker = Timer()
        ticker!!.scheduleAtFixedRate(DigitalTickTask(), 0, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Cancels the timer; onResume creates a new one, because a cancelled Timer cannot be
        // reused.
        ticker!!.cancel()
    }

    private fun updateClock() {

        val calendar = Calendar.getInstance()

        // Rendering is limited to minute changes, since the digital face shows no seconds.
        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE)
            ClockRenderer2.drawClock(activity!!, sourceBitmap!!, computeClockSize(clockSize))
        }
        // Clears the display bitmap before the cached face is centred into it again.
        clockBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockRenderer2.drawCentered(clockCanvas!!, sourceBitmap!!)

        // Set every tick, even when nothing changed, so a background colour change also shows
        // within a second.
        requireView().findViewById<ImageView>(R.id.fragment_digitalclock_ivclock).setImageBitmap(
            clockBitmap
        )

        requireView().findViewById<CardView>(R.id.fragment_digitalclock_cardMain).setCardBackgroundColor(
            Preferences.getInstance()!!.getValue(
                getString(R.string.prefKeyBackGroundColor),
                ContextCompat.getColor(activity!!, R.color.colorPrimary)
            ) as Int
        )

    }

    private inner class DigitalTickTask : TimerTask() {
        override fun run() {
            // Called on the timer thread; once the fragment is detached it does not post.
            if (isAdded) {
                postUiUpdate()
            }
        }
    }

    private inner class DigitalTickRunnable : Runnable {
        override fun run() {
            if (isAdded) {
                updateClock()
            }
        }
    }

    private fun postUiUpdate() {
        try {
            // The catch logs any failure here, such as a null activity, so the exception does not
            // end the timer thread.
            activity!!.runOnUiThread(uiUpdater)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
