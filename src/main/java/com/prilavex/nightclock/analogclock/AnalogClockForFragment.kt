/*
 * Shows an analog clock that a background Timer refreshes once a second while the fragment is
 * started. Each tick starts on the timer thread, moves to the UI thread through postToUi, and
 * drawClock then copies a cached face bitmap into a second bitmap that the ImageView shows. The
 * face is re-rendered only when the minute changes or a shared preference changes, and lastMinute
 * carries both signals. setupViews creates redrawTask and the companion bitmaps that the ticks
 * use, while onStart and onStop start and cancel the timer.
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
import com.prilavex.nightclock.clockface.ClockFaceRenderer
import com.prilavex.nightclock.settings.Preferences
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class AnalogClockForFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Minute of the last face render. -1 is outside Calendar's 0 to 59 range, so setting it forces
     * a re-render on the next tick.
     */
    private var lastMinute: Int = 0
    private var timer: Timer? = null

    private lateinit var redrawTask: Runnable

    override fun clearViews() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clock_for, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration in setupViews, so a destroyed view stops receiving preference
        // callbacks.
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
        clearViews()
    }

    override fun setupViews(view: View) {
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)
        lastMinute = -1

        redrawTask = RedrawTask()
        // The bitmaps live in the companion object, so the first instance of this class creates
        // them and later instances reuse them. Their size is the shorter display side, for example
        // 1080 on a 1080 by 1920 screen.
        if (faceBitmap == null) {
            val displayMetrics = resources.displayMetrics
            clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            secondsBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            // Drawing on canvas writes into secondsBitmap.
            canvas = Canvas(secondsBitmap)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        lastMinute = -1
    }

    override fun onStart() {
        super.onStart()
        // A cancelled Timer cannot be scheduled again, so each start builds a new one. The first
        // tick runs at once.
        timer = Timer()
        timer!!.scheduleAtFixedRate(TickTask(), 0, 1000)
    }

    override fun onStop() {
        super.onStop()
        timer!!.cancel()
    }

    private inner class RedrawTask() : Runnable {
        override fun run() {
            // This is checked again on the UI thread because the fragment can be removed between
            // posting and running.
            if (isAdded)
                drawClock()
        }
    }

    private inner class TickTask() : TimerTask() {

        override fun run() {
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
            ClockFaceRenderer.drawClockFace(activity!!, faceBitmap,
                computeClockSize(
                    clockSize
                )
            )
        }

        // Clearing the bitmap and copying the face back in each tick removes the previous second
        // hand.
        secondsBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockFaceRenderer.drawBitmapCentered(canvas, faceBitmap)

        val preferences = Preferences.getInstance()!!
        val isShowSecond = preferences
            .getValue(getString(R.string.prefKeyShowSecond), true) as Boolean

        if (isShowSecond) {
            ClockFaceRenderer.drawSecondHand(
                activity!!, canvas,
                computeClockSize(clockSize)
            )

            view!!.findViewById<ImageView>(
                R.id.fragment_clockfor_ivclock
            )
                .setImageBitmap(secondsBitmap)

            view!!.findViewById<CardView>(
                R.id.fragment_analogclockfor_cardMain
            )
                .setCardBackgroundColor(
                    preferences.getValue(
                        getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(activity!!, R.color.colorPrimary)
                    ) as Int
                )
        } else {
            // Without a second hand the image changes only when the face does, so the views are
            // updated about once a minute.
            if (redrawFace) {
                view!!.findViewById<ImageView>(R.id.fragment_clockfor_ivclock)
                    .setImageBitmap(
                        secondsBitmap
                    )
                view!!.findViewById<CardView>(R.id.fragment_analogclockfor_cardMain)
                    .setCardBackgroundColor(
                        preferences.getValue(
                            getString(R.string.prefKeyBackGroundColor),
                            ContextCompat.getColor(activity!!, R.color.colorPrimary)
                        ) as Int
                    )
            }

        }

    }

    private fun postToUi() {
        try {
            // The catch prints any exception thrown here, such as the one from activity being null
            // after detaching, instead of letting it escape into the timer thread.
            activity!!.runOnUiThread(redrawTask)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun computeClockSize(clockSize: Int): Int {
        var clockSize = clockSize
        val preferences = Preferences.getInstance()!!
        val clockScale = preferences.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        // The scale is a percentage of the size minus two, and integer division drops any
        // fraction. The result is then made odd. For example, 1080 at scale 100 gives 1078, which
        // becomes 1077. At scale 50 it gives 539, which is kept.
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

        fun createFragment() = AnalogClockForFragment()
    }
}
