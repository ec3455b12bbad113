/*
 * Calls onStartJob directly on a created JobScheduleService with the local clock at 9:00. It then
 * checks the update broadcasts sent to each placed widget provider, the spoken time, and that
 * exactly one job for this service is pending again. setLocalTime changes the default time zone,
 * so restoreClock puts the original back after the test.
 */
package com.prilavex.nightclock.widget

import android.Manifest
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.job.JobScheduleService
import com.prilavex.nightclock.widgets.AnalogClockOnesWidget
import com.prilavex.nightclock.widgets.DigitalWidget
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** One run of the update job, started as JobScheduler starts it. */
@RunWith(RobolectricTestRunner::class)
class JobScheduleServiceTest {

    /**
     * Captured when the test object is built, before setLocalTime replaces the default zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    @Test
    fun runUpdatesPlacedWidgetsAnnouncesAndSchedulesTheNext() {
        val app = RuntimeEnvironment.getApplication()
        val job = ComponentName(app, JobScheduleService::class.java)
        // The job service must require BIND_JOB_SERVICE in the manifest.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.packageManager.getServiceInfo(job, 0).permission)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Two analogue and one digital widget are placed, and their ids are kept to compare with
        // the broadcast extras.
        val ones = widgets.createWidgets(AnalogClockOnesWidget::class.java, R.layout.widget, 2)
        val digital = widgets.createWidgets(DigitalWidget::class.java, R.layout.widget, 1)
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // Cancelling first means the one pending job checked at the end can only come from this
        // run.
        scheduler.cancelAll()
        val speech = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine())
        // Earlier utterances are counted so only this run's speech is compared.
        val spoken = speech.spokenTextList.size

        // 9:00 local time, which the default 12-hour form speaks as "09:00 AM".
        setLocalTime(9, 0)
        // The work is all done when onStartJob returns, so the run reports itself finished.
        assertFalse(Robolectric.buildService(JobScheduleService::class.java).create().get().onStartJob(null))

        // One broadcast per provider in this order, each carrying that provider's own ids under
        // appWidgetIds.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "update_all_widgets" }
        assertEquals(listOf(AnalogClockOnesWidget::class.java.name, DigitalWidget::class.java.name),
            sent.map { it.component!!.className })
        assertArrayEquals(ones, sent[0].getIntArrayExtra("appWidgetIds"))
        assertArrayEquals(digital, sent[1].getIntArrayExtra("appWidgetIds"))
        assertEquals(listOf("09:00 AM"), speech.spokenTextList.drop(spoken))
        assertEquals(job, scheduler.allPendingJobs.single().service)
    }
}
