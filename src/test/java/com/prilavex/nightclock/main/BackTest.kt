/*
 * Presses Back on MainActivity and inspects the newest showing dialog, if there is one. On every
 * third start while the app is unrated this is a rate prompt; otherwise it is an exit prompt, and
 * either one finishes the activity on the right button. launchMain() starts a new activity on each
 * call, and the start count carries across those calls, so the order of launches in a test decides
 * which prompt appears.
 */
package com.prilavex.nightclock.main

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackTest {

    private fun back(activity: MainActivity): Dialog? {
        activity.onBackPressed()
        TestSupport.idle()
        // Returns the newest dialog only while it is showing, so one dismissed earlier reads as
        // none.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    private fun tap(dialog: Dialog, id: Int) {
        dialog.findViewById<TextView>(id).performClick()
        TestSupport.idle()
    }

    @Test
    fun backOnHomeAsksToExit() {
        val activity = launchMain()
        val exit = back(activity)!!
        assertEquals(activity.getString(R.string.are_you_sure_you_want_to_exit),
            exit.findViewById<TextView>(R.id.dialog_warning_tvMessage).text.toString())
        // No keeps the activity running, and Back then shows a new prompt whose Yes finishes it.
        tap(exit, R.id.dialog_warning_tvNo)
        assertFalse(activity.isFinishing)
        tap(back(activity)!!, R.id.dialog_warning_tvYes)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun everyThirdStartWhileNotRatedAsksToRate() {
        launchMain()
        launchMain()
        val third = launchMain()
        val rate = back(third)!!
        // The rate prompt has no message view, which tells it apart from the exit prompt.
        assertNull(rate.findViewById<TextView>(R.id.dialog_warning_tvMessage))
        tap(rate, R.id.dialog_warning_tvNo)
        assertTrue(third.isFinishing)
        // Declining finishes the activity without opening anything.
        assertNull(shadowOf(third).nextStartedActivity)

        repeat(2) { launchMain() }
        val sixth = launchMain()
        tap(back(sixth)!!, R.id.dialog_warning_tvYes)
        // Yes opens the marketurl string followed by the package name and stores israted as true.
        assertEquals(Uri.parse(sixth.getString(R.string.marketurl) + sixth.packageName), shadowOf(sixth).nextStartedActivity.data)
        assertTrue(Preferences.getInstance()!!.getValue("israted", false))
        assertTrue(sixth.isFinishing)

        repeat(2) { launchMain() }
        val ninth = launchMain()
        // Once the app is rated, the ninth start gets the exit prompt instead.
        assertEquals(sixth.getString(R.string.are_you_sure_you_want_to_exit),
            back(ninth)!!.findViewById<TextView>(R.id.dialog_warning_tvMessage).text.toString())
    }

    @Test
    fun backWithDrawerOpenOnlyClosesIt() {
        val activity = launchMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation and then idled, so it is fully open before Back.
        drawer.openDrawer(GravityCompat.START, false)
        TestSupport.idle()
        // Back with the drawer open shows no dialog.
        assertNull(back(activity))
        val frame = Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888)
        repeat(20) { // the drawer slides shut as frames are drawn
            activity.window.decorView.draw(Canvas(frame))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
    }
}
