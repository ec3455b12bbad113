/*
 * setLocalTime moves the default time zone rather than the system clock, so code reading
 * Calendar.getInstance sees the chosen wall time. spokenAt clears the speech shadow, sets the
 * time, calls announceTime and returns the text spoken, or null if nothing was said. The tests
 * show that the interval settings choose which minutes are spoken and the 12-hour setting chooses
 * the form.
 */
package com.prilavex.nightclock.widget

import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Sets the local clock the app reads through Calendar.getInstance(): a time zone whose offset
 * makes it now [hour]:[minute]:[second] (and 100 ms); the test puts the zone back.
 */
internal fun setLocalTime(hour: Int, minute: Int, second: Int = 0) {
    // Milliseconds in a day.
    val day = 24 * 3600_000L
    // The target time of day in ms since local midnight, plus 100 ms into that second. For 9:00:00
    // that is (540 × 60) × 1000 + 100 = 32,400,100.
    val target = ((hour * 60L + minute) * 60 + second) * 1000 + 100
    // floorMod keeps the offset in [0, day), so that current UTC time plus the offset lands on the
    // target time of day.
    var offset = Math.floorMod(target - System.currentTimeMillis(), day)
    // Offsets over half a day are moved back a day, keeping them within ±12 hours with the same
    // time of day; 20 h becomes −4 h.
    if (offset > day / 2) offset -= day
    TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Test"))
}

/** AppNightClocks.announceTime: the shared engine speaks the time at the chosen intervals. */
@RunWith(RobolectricTestRunner::class)
class SpokenTimeTest {

    /**
     * A getter, so the application is fetched on every use.
     */
    private val app get() = AppNightClocks.getInstance()!!
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    private fun save(key: Int, value: Any) = Preferences.getInstance()!!.putValue(app.getString(key), value)

    private fun spokenAt(hour: Int, minute: Int, second: Int = 0): String? {
        val speech = shadowOf(app.getSpeechEngine())
        // Cleared first so that null means nothing was spoken at this time.
        speech.clearLastSpokenText()
        setLocalTime(hour, minute, second)
        app.announceTime()
        return speech.lastSpokenText
    }

    @Test
    fun speaksEveryHourByDefaultInTheSavedForm() {
        assertEquals("10:00 AM", spokenAt(10, 0))
        // By default only the full hour is spoken: 10:00:01 and 10:30 stay silent.
        assertNull(spokenAt(10, 0, 1))
        assertNull(spokenAt(10, 30))
        save(R.string.prefKeyis12Hr, false)
        // With 12-hour turned off the form changes to 22:00.
        assertEquals("22:00", spokenAt(22, 0))
        save(R.string.prefKeyInterval1hour, false)
        // Turning hourly off silences even full hours.
        assertNull(spokenAt(22, 0))
    }

    @Test
    fun speaksHalfAndQuarterHoursWhenChosen() {
        save(R.string.prefKeyInterval30minute, true)
        // The half-hour option speaks 14:30, but 14:15 stays silent until the quarter option is on
        // too. Minutes such as 14:20 stay silent either way.
        assertEquals("02:30 PM", spokenAt(14, 30))
        assertNull(spokenAt(14, 15))
        save(R.string.prefKeyInterval15minute, true)
        assertEquals("02:15 PM", spokenAt(14, 15))
        assertEquals("02:45 PM", spokenAt(14, 45))
        assertNull(spokenAt(14, 20))
    }

    @Test
    fun theEngineKeepsTheDeviceLanguageWhenItsCountryIsAvailableToo() {
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY)
            val speech = shadowOf(app.getSpeechEngine())
            speech.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            assertEquals(Locale.GERMANY, speech.currentLanguage)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
