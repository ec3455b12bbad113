/*
 * Shows an analog clock in an image view and refreshes it once a second. onResume starts a Timer
 * whose TickTask, on a background thread, posts UpdateRunnable to the UI thread, and that runnable
 * calls updateClock; onPause cancels the timer. The face bitmap, the hand bitmap and the canvas
 * over the hand bitmap live in the companion object, so every instance shares them. setupViews
 * must allocate them before the first tick. The face is redrawn only when the minute changes or
 * lastMinute has been reset to -1, which setupViews and every preference change do.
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
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import com.prilavex.nightclock.R
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.clockface.ClockDrawer
import com.prilavex.nightclock.settings.Preferences

class AnalogClockFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var uiUpdater: Runnable? = null
    private var tickTimer: Timer? = null
    /**
     * Minute of the last face redraw. -1 never equals a Calendar.MINUTE value (0 to 59), so it
     * forces a redraw on the next tick.
     */
    private var lastMinute = 0

    companion object {
        fun createFragment(): AnalogClockFragment {
            return AnalogClockFragment()
        }

        /**
         * Shared by all instances and kept across view recreation. They are allocated once in
         * setupViews, so clockSize keeps the screen size measured at that first setup.
         */
        private var faceBitmap: Bitmap? = null
        private var handBitmap: Bitmap? = null
        private var drawCanvas: Canvas? = null
        private var clockSize = 0

    }

    /**
     * Runs on the UI thread. The isAdded check skips the update when the fragment was detached
     * between posting and running.
     */
    private inner class UpdateRunnable : Runnable {

        override fun run() {
            if (isAdded) {
                updateClock()
            }
        }
    }

    /**
     * Task that runs every second and posts the clock update to the UI thread.
     */
    private inner class TickTask : TimerTask() {
        override fun run() {
            if (isAdded) {
                postToUiThread()
            }
        }
    }

    /**
     * Each call rebuilds handBitmap from the current face and then may add the second hand. With
     * seconds shown, the image view and card colour are refreshed every tick; otherwise they are
     * refreshed only when the face was redrawn.
     */
    private fun updateClock() {
        // Redraw the face only when the minute has changed
        val gc = Calendar.getInstance()
        var faceRedrawn = false
        if (gc.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = gc.get(Calendar.MINUTE)
            ClockDrawer.drawFace(activity!!, faceBitmap, computeScaledSize(clockSize))
            faceRedrawn = true
        }
        // Clear the hand bitmap and draw the face onto it
        handBitmap!!.eraseColor(Color.TRANSPARENT)
        // Copying the face onto the cleared bitmap every tick removes the previous second-hand
        // position.
        ClockDrawer.drawBitmapCentered(drawCanvas, faceBitmap)
        // When the preference is unset the second hand is shown, because the default is true.
        if(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond),true) as Boolean){
            ClockDrawer.drawSecondHand(activity!!, drawCanvas, computeScaledSize(clockSize))
            (findCachedView(R.id.fragment_clockfive_ivclock) as AppCompatImageView).setImageBitmap(handBitmap)
            (findCachedView(R.id.fragment_analogclockfive_cardMain) as CardView).setCardBackgroundColor(Preferences.getInstance()!!.getValue(
                getString(R.string.prefKeyBackGroundColor),
                ContextCompat.getColor(activity!!, R.color.colorPrimary)
            ) as Int)
        } else {
            // Update the image only when the face was redrawn
            if (faceRedrawn) {
                (findCachedView(R.id.fragment_clockfive_ivclock) as AppCompatImageView).setImageBitmap(handBitmap)
                (findCachedView(R.id.fragment_analogclockfive_cardMain) as CardView).setCardBackgroundColor(Preferences.getInstance()!!.getValue(
                    getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(activity!!, R.color.colorPrimary)) as Int)
            }
        }

    }

    /**
     * Posts the clock update to the UI thread.
     */
    private fun postToUiThread() {
        try {
            activity!!.runOnUiThread(uiUpdater)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Worked example: size 1080 at 100 percent gives 1078, which is even and becomes 1077. At 50
     * percent, 1078*50/100 is 539, which is already odd and is kept. Integer division truncates.
     */
    fun computeScaledSize(size: Int): Int {
        val percentage = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int
        var scaledSize = size - 2
        scaledSize = scaledSize * percentage / 100
        // Keep the size odd
        if (scaledSize and 0x01 == 0) {
            scaledSize -= 1
        }
        return scaledSize
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clock_five, container, false)
    }

    override fun clearViews() {
        if (viewCache != null) viewCache!!.clear()
    }

    /**
     * Registers for preference changes before the timer starts, so edits made elsewhere reset
     * lastMinute. The bitmaps are created only when none exist yet.
     */
    override fun setupViews(view: View) {
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this)

        lastMinute = -1

        uiUpdater = UpdateRunnable()

        if (faceBitmap == null) {
            val dm = resources.displayMetrics
            clockSize = Math.min(dm.widthPixels, dm.heightPixels)
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            handBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888)
            drawCanvas = Canvas(handBitmap)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        if(viewCache!![viewId] != null){
            return viewCache!![viewId]
        }

        // Before onCreateView or after the view is destroyed there is no root view, so null is
        // returned and nothing is cached.
        val rootView = view ?: return null
        rootView.findViewById<View?>(viewId).apply {
            viewCache!![viewId] = this
        }
        return viewCache!![viewId]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener added in setupViews and empties the view cache, so the next
        // view never receives views from the old layout.
        activity!!.getSharedPreferences(Preferences.getPreferencesName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
        clearViews()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Forces the next tick to redraw the face and reapply the image and background colour with
        // the new settings.
        lastMinute = -1
    }

    override fun onResume() {
        super.onResume()
        // Force update to kickstart
        tickTimer = Timer()
        tickTimer!!.scheduleAtFixedRate(TickTask(), 0, 1000)
    }

    override fun onPause() {
        super.onPause()
        // A cancelled Timer cannot be rescheduled, so onResume creates a new one.
        tickTimer!!.cancel()
    }

}
