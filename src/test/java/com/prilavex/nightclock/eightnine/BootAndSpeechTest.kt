/*
 * Sends BOOT_COMPLETED under chosen preferences and reads back what happened: the activity started
 * and the one repeating alarm scheduled with the shadow AlarmManager. fire() triggers that alarm,
 * and the shadow text-to-speech engine shows what was spoken. The default time zone is saved on
 * construction and restored after each test.
 */
package com.prilavex.nightclock.eightnine

import android.app.AlarmManager
import android.content.Intent
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.ScreenActivity
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.setLocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

/** BootCompleteReceiver as the system delivers BOOT_COMPLETED; SpeekReceiver as its alarm fires. */
@RunWith(RobolectricTestRunner::class)
class BootAndSpeechTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    private fun save(key: String, value: Any) = Preferences.getInstance()!!.putValue(key, value)

    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TestSupport.idle()
    }

    /** The host fires the speaking alarm, which repeats. */
    private fun fire() {
        // single() fails unless exactly one alarm is scheduled.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        TestSupport.idle()
    }

    /** Today's [hour]:[minute] on the local clock. */
    private fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun bootStartsTheScreenSaverAndHourlySpeakingThatSpeaksWhileOn() {
        setLocalTime(10, 7)
        save("screensaverenable", true)
        save("speektimeperiodically", true)
        boot()
        // The screen saver is started as the next activity.
        assertEquals(ScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val alarm = alarms.scheduledAlarms.single()
        // At 10:07, hourly speaking is first due at 11:00 and then repeats every 3,600,000 ms.
        assertEquals(at(11, 0), alarm.triggerAtMs)
        assertEquals(3600_000L, alarm.intervalMs)

        val speech = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine())
        fire()
        // The alarm speaks the current time in 12-hour form; once the setting is off, the same
        // alarm stays silent, so the setting is read on every firing.
        assertEquals("10:07 AM", speech.lastSpokenText)
        speech.clearLastSpokenText()
        save("speektimeperiodically", false)
        fire()
        assertNull(speech.lastSpokenText)
    }

    @Test
    fun bootDoesNothingWithBothOffAndSpeaksAtTheChosenQuarters() {
        setLocalTime(10, 7)
        boot()
        // With both settings at their defaults, boot starts nothing and schedules nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        save("speektimeperiodically", true)
        save("interval30minute", true)
        boot()
        // From 10:07 the 30-minute choice gives 10:30, and adding the 15-minute choice gives 10:15
        // every 900,000 ms; each boot leaves a single alarm.
        assertEquals(at(10, 30), alarms.scheduledAlarms.single().triggerAtMs)
        save("interval15minute", true)
        boot()
        assertEquals(at(10, 15), alarms.scheduledAlarms.single().triggerAtMs)
        assertEquals(15 * 60_000L, alarms.scheduledAlarms.single().intervalMs)
    }
}
