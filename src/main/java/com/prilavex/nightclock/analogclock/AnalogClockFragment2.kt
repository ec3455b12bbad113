/*
 * Draws an analog clock into a fragment's image view, driven by a one-second java.util.Timer whose
 * task hops to the UI thread through runOnUiThread and then runs updateClock. The full face is
 * redrawn into sourceBitmap only when the minute changes or a preference changes. On every tick
 * that face is copied into clockBitmap, and the second hand is drawn on top when enabled. Both
 * bitmaps live in the companion object, so they outlast any one fragment instance. setupViews must
 * run before onResume so that uiUpdater and the bitmaps exist when ticks arrive.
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
import com.prilavex.nightclock.clockface.ClockFaceRenderer2
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

class AnalogClockFragment2 : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var ticker: Timer? = null
    private var uiUpdater: Runnable? = null
    /**
     * Minute last drawn into sourceBitmap; -1 matches no Calendar.MINUTE value (0 to 59), so the
     * next tick always redraws the face.
     */
    private var lastMinute: Int = 0

    companion object {

        /**
         * Shared by every instance of this class and created only once, so a recreated fragment
         * reuses the same bitmaps and size.
         */
        private var clockBitmap: Bitmap? = null
        private var clockSize: Int = 0
        private var clockCanvas: Canvas? = null
        private var sourceBitmap: Bitmap? = null

        fun newInstance(): AnalogClockFragment2 {
            return AnalogClockFragment2()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_clock_one, container, false)
    }

    override fun setupViews(rootView: View) {

        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        // Set before the timer starts, so the first tick after the view is built always draws the
        // face.
        lastMinute = -1
        uiUpdater = AnalogTickRunnable()

        if(sourceBitmap == null){
            val displayMetrics = resources.displayMetrics
            // Taking the smaller side gives a square that fits in either orientation; for example,
            // 1080x2400 gives 1080.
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
            // All per-tick drawing goes through this canvas into clockBitmap, which is the bitmap
            // shown; sourceBitmap only holds the cached face.
            clockCanvas = Canvas(clockBitmap!!)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
    }

    // scales the size by the clock size preference and keeps the result odd
    fun computeClockSize(size: Int): Int {
        val preferences = Preferences.getInstance()
        val percentage = preferences!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // Integer division truncates; at 100% with size 1080 this gives 1078, which is even and so
        // returns 1077, while at 50% it gives 539, already odd.
        val computedSize: Int = percentage * (size - 2) / 100
        if (computedSize and 1 == 0)
            return computedSize - 1;
        else
            return computedSize
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any change to any key forces a full redraw on the next tick, so a new setting shows
        // within about a second.
        lastMinute = -1
    }

    override fun onResume() {
        super.onResume()
        ticker = Timer()
        // A cancelled Timer cannot be rescheduled, so each onResume creates a new one after onPause
        // cancelled the last. It fires at once, then every 1000 ms, on the timer thread.
        ticker!!.scheduleAtFixedRate(AnalogTickTask(), 0, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Stops further ticks while the fragment is not in the foreground; onResume builds a fresh
        // Timer.
        ticker!!.cancel()
    }

    private fun updateClock() {

        var needsUpdate = false
        val calendar = Calendar.getInstance()

        if (calendar.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = calendar.get(Calendar.MINUTE)
            ClockFaceRenderer2.drawClock(
                activity!!,
                sourceBitmap!!,
                computeClockSize(clockSize)
            )
            needsUpdate = true
        }

        // Clears the previous tick's second hand before the cached face is copied back in.
        clockBitmap!!.eraseColor(Color.TRANSPARENT);
        ClockFaceRenderer2.drawBitmapCentered(clockCanvas!!, sourceBitmap!!)
        val preferences = Preferences.getInstance()

        // With seconds shown, the image and card colour are refreshed every tick, because the
        // second hand changes every second.
        if (preferences!!.getValue(getString(R.string.prefKeyShowSecond), true) as Boolean) {

            ClockFaceRenderer2.drawSecondHand(
                activity!!,
                clockCanvas!!,
                computeClockSize(clockSize)
            )

            requireView().findViewById<AppCompatImageView>(R.id.fragment_clockone_ivclock).setImageBitmap(
                clockBitmap
            )

            requireView().findViewById<CardView>(R.id.fragment_analogclockone_cardMain).setCardBackgroundColor(
                Preferences.getInstance()!!.getValue(
                    getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(activity!!, R.color.colorPrimary)
                ) as Int
            )
        } else {
            // Without seconds, the image only needs pushing when the face was redrawn this tick.
            if (needsUpdate) {
                // minute changed - update the display
                requireView().findViewById<AppCompatImageView>(R.id.fragment_clockone_ivclock).setImageBitmap(
                    clockBitmap
                )
                requireView().findViewById<CardView>(R.id.fragment_analogclockone_cardMain).setCardBackgroundColor(
                    Preferences.getInstance()!!.getValue(
                        getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(activity!!, R.color.colorPrimary)
                    ) as Int
                )
            }
        }

    }

    private inner class AnalogTickTask : TimerTask() {
        override fun run() {
            // Runs on the timer thread; skips posting once the fragment is detached, which avoids
            // touching a missing activity.
            if (isAdded) {
                postUiUpdate()
            }
        }
    }

    private inner class AnalogTickRunnable : Runnable {
        override fun run() {
            if (isAdded) {
                updateClock()
            }
        }
    }

    private fun postUiUpdate() {
        try {
            // If activity becomes null after the isAdded check, the !! throws here and the catch
            // logs it, so the exception does not end the timer thread.
            activity!!.runOnUiThread(uiUpdater)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
