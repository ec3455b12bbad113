/*
 * Tests double-tap speech and click sounds on the home screen. doubleTap sends two down-up pairs
 * through the activity, and spoken reads the last text of the process-wide speech engine.
 * EffectNotingAudioManager replaces the AudioManager shadow so played effects land in a shared
 * list. Both outlive one test, so each is cleared before it is checked.
 */
package com.prilavex.nightclock.main

import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

/** AudioManager that notes the sound effects played. */
@Implements(AudioManager::class)
class EffectNotingAudioManager : ShadowAudioManager() {
    /**
     * Kept in the companion so tests read it without the shadow instance; it is shared across
     * tests.
     */
    companion object { val effects = mutableListOf<Int>() }

    @Implementation
    protected fun playSoundEffect(effectType: Int) { effects += effectType }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EffectNotingAudioManager::class])
class HomeGesturesTest {

    private fun doubleTap(activity: MainActivity) {
        shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine()).clearLastSpokenText() // the engine is process-wide
        val t = SystemClock.uptimeMillis()
        // Offsets from t in ms: down 0, up 50, down 150, up 200, all at one point, giving two
        // quick taps.
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN,
            200L to MotionEvent.ACTION_UP).forEach { (dt, action) ->
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 100f, 200f, 0))
        }
        TestSupport.idle()
    }

    private fun spoken() = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine()).lastSpokenText

    @Test
    fun doubleTapSpeaksTheTimeAsSavedWhenSpeakingIsOn() {
        val activity = launchMain()
        doubleTap(activity)
        // With is12hr at its default the time ends in AM or PM; once it is set false, the next
        // double tap must give plain HH:mm.
        assertTrue(spoken(), spoken()!!.matches(Regex("\\d\\d:\\d\\d [AP]M")))
        Preferences.getInstance()!!.putValue("is12hr", false)
        doubleTap(activity)
        assertTrue(spoken(), spoken()!!.matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun doubleTapStaysSilentWhenSpeakingIsOff() {
        // Stored before launch so the screen starts with speaking off.
        Preferences.getInstance()!!.putValue("isspeak", false)
        doubleTap(launchMain())
        assertNull(spoken())
    }

    @Test
    fun everyClickPlaysTheClickSound() {
        val activity = launchMain()
        EffectNotingAudioManager.effects.clear()
        listOf(R.id.activity_main_iv_pushups, R.id.fragment_home_for_setting, R.id.fragment_home_for_setwallpaper).forEach {
            // the framework's own touch sound is switched off, so only the app's is heard
            activity.findViewById<View>(it).apply { isSoundEffectsEnabled = false }.performClick()
        }
        // Back is the fourth click: three views plus back must give exactly four FX_KEY_CLICK
        // effects.
        activity.onBackPressed()
        assertEquals(List(4) { AudioManager.FX_KEY_CLICK }, EffectNotingAudioManager.effects)
    }
}
