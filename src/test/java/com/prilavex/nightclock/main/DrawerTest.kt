/*
 * Shared helpers for the main-screen tests, and a test of leaving the donate screen. tapDrawer
 * clicks the drawer row whose name matches a string resource, and upArrow finds the toolbar's
 * navigation button. title reads the action-bar title, and launchMain starts MainActivity through
 * TestSupport.
 */
package com.prilavex.nightclock.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.widget.CustomTextview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Taps the drawer entry showing [name], by default after a second has passed since the last tap. */
fun tapDrawer(activity: Activity, name: Int, wait: Boolean = true) {
    // The app ignores a drawer tap within a second of the previous one; wait = false skips the
    // pause to test exactly that.
    if (wait) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val menu = activity.findViewById<RecyclerView>(R.id.main_activity_rv_menu)
    // Only rows currently laid out are searched; first throws, failing the test, if none shows the
    // name.
    val row = (0 until menu.childCount).map { menu.getChildAt(it) }.first {
        it.findViewById<CustomTextview>(R.id.row_menu_item_tvDrawerItemName)?.text == activity.getString(name)
    }
    row.performClick()
    TestSupport.idle()
}

fun upArrow(activity: Activity): View {
    val toolbar = activity.findViewById<Toolbar>(R.id.toolbarMainActivity)
    // The up arrow is taken to be the toolbar's first ImageButton child.
    return (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
}

fun launchMain() = TestSupport.launch().get() as MainActivity

fun title(activity: Activity) = activity.findViewById<CustomTextview>(R.id.main_activity_tv_actionbar_title).text.toString()

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Test
    fun donateOpensWithUpArrowAndBackReturnsHome() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_donate)
        assertEquals(activity.getString(R.string.label_donate), title(activity))
        upArrow(activity).performClick()
        TestSupport.idle()
        assertEquals(activity.getString(R.string.app_name), title(activity))
        // Back must also return home, with HomeFragment visible, not only reset the title.
        tapDrawer(activity, R.string.menu_donate)
        activity.onBackPressed()
        TestSupport.idle()
        assertEquals(activity.getString(R.string.app_name), title(activity))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("HomeFragment")!!.isVisible)
    }
}
