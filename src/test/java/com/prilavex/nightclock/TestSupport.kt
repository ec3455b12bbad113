/*
 * Drives the app from the host's side for every test. launch serves billing first and then starts
 * the launcher activity. tick and idle drain the main looper. clearWidgetStamp resets the
 * per-class throttle that each widget broadcast goes through.
 */
package com.prilavex.nightclock

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import com.android.vending.billing.UnpaidBillingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.lang.reflect.Modifier
import java.time.Duration

/** Shared steps of the tests: the host's part that a phone would play. */
object TestSupport {

    /** Hands the billing stand-in to bindService, as the store app would on a phone. */
    fun serveBilling() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName("com.android.vending", "InAppBillingService"), UnpaidBillingService())
    }

    /** Starts the launcher activity of the manifest as a launcher does. */
    fun launch(): ActivityController<Activity> {
        // Registered before the activity is built, so a bindService during its startup finds the
        // component.
        serveBilling()
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent names the activity class, and !! fails the test if there
        // is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, and returns the
        // controller.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Lets real time pass, running what was posted to the main thread meanwhile. */
    fun tick(seconds: Int = 1) {
        repeat(seconds) {
            // Each round sleeps one real second and then drains the main looper, so work posted
            // from other threads during the sleep runs before the next round.
            Thread.sleep(1000)
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A clock widget ignores a broadcast within a second of the last one it handled, stamped in a
     * static field that outlives a test: this clears the stamp and moves the clock a second on.
     */
    fun clearWidgetStamp(type: Class<*>) {
        // Every static long field of the class is zeroed, so the stamp is found whatever its name;
        // any other static long is zeroed too.
        type.fields.filter { Modifier.isStatic(it.modifiers) && it.type == java.lang.Long.TYPE }
            .forEach { it.setLong(null, 0L) }
        // Advancing the shadow clock one second per call keeps successive broadcasts a second
        // apart as the widget sees them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }
}
