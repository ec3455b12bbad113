/*
 * Runs MainActivity's home screen under Robolectric with native graphics, so bitmaps hold real
 * pixels and the drawing can be checked. The first test opens the drawer and checks the menu rows
 * against array_menus. It then checks that each of the seven pages draws a preview and that page 0
 * changes after a tick. The wallpaper tests register a picker activity for an intent action and
 * check which intent the Set wallpaper button starts, or the error toast when nothing resolves.
 * The last test writes settings and checks that SettingActivity shows them.
 */
package com.prilavex.nightclock

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.service.AnalogClockOnesService
import com.prilavex.nightclock.service.AnalogClockSixService
import com.prilavex.nightclock.service.DigitalClockService
import com.prilavex.nightclock.setting.SettingActivity
import com.prilavex.nightclock.settings.Preferences
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Issue 2's jobs: the start on Home, Set wallpaper and Settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Depth-first: returns the view itself if it is an ImageView, else the first one found among
     * its children in order, else null.
     */
    private fun firstImage(view: View): ImageView? = when (view) {
        is ImageView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstImage(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Copies the pixels row by row, with a stride of width, into a new array, so the snapshot
     * stays fixed while the bitmap changes in place.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    @Test
    fun startsOnHomeWithDrawerPagerAndTickingClocks() {
        val activity = TestSupport.launch().get() as MainActivity
        assertEquals(app.getString(R.string.app_name),
            activity.findViewById<TextView>(R.id.main_activity_tv_actionbar_title).text)

        // The first ImageButton among the toolbar's children is taken to be the drawer toggle.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbarMainActivity)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is android.widget.ImageButton }.performClick()
        // The drawer slides in as frames are drawn, which the host does not do by itself here.
        val screen = activity.window.decorView
        // An offscreen canvas the size of the decor view; drawing into it only serves to produce
        // frames.
        val frame = android.graphics.Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // 15 rounds of one draw plus 50 ms of main-looper time, 750 ms in all, let the slide
        // finish before isDrawerOpen is checked.
        repeat(15) {
            screen.draw(frame)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        val menu = activity.findViewById<RecyclerView>(R.id.main_activity_rv_menu)
        val names = app.resources.getStringArray(R.array.array_menus)
        // Row i + 1 must show names[i], so adapter position 0 is skipped; !! fails if that row has
        // no view holder laid out.
        names.forEachIndexed { i, name ->
            val row = menu.findViewHolderForAdapterPosition(i + 1)!!.itemView
            assertEquals(name, row.findViewById<TextView>(R.id.row_menu_item_tvDrawerItemName).text)
            assertTrue(row.findViewById<ImageView>(R.id.row_menu_item_ivDrawerItem).drawable != null)
        }

        val pager = activity.findViewById<ViewPager>(R.id.fragment_home_vp_main)
        // The pager and the indicator must both count seven, the indicator with one child per
        // page.
        assertEquals(7, pager.adapter!!.count)
        assertEquals(7, activity.findViewById<CircleIndicator>(R.id.fragment_home_indicator).childCount)
        assertTrue(activity.findViewById<View>(R.id.fragment_home_for_setwallpaper).isShown)
        assertTrue(activity.findViewById<View>(R.id.fragment_home_for_setting).isShown)

        val home = activity.supportFragmentManager.findFragmentById(R.id.main_activity_content_main)!!
        for (page in 0 until 7) {
            pager.currentItem = page
            TestSupport.tick()
            // The page's preview is the home fragment's child whose tag ends with a colon and the
            // page number.
            val preview = home.childFragmentManager.fragments.first { it.tag!!.endsWith(":$page") }
            val bitmap = (firstImage(preview.requireView())!!.drawable as BitmapDrawable).bitmap
            val before = pixels(bitmap)
            // More than one pixel in twenty must be non-zero, for example over 12,500 for a 500 x
            // 500 bitmap.
            assertTrue("page $page draws a clock", before.count { it != 0 } > bitmap.width * bitmap.height / 20)
            if (page == 0) {
                TestSupport.tick()
                // The same bitmap object is read again, so page 0 must redraw it in place rather
                // than swap in a new bitmap.
                assertNotEquals("page 0 ticks", before.toList(), pixels(bitmap).toList())
            }
        }
    }

    private fun homeOnPage(page: Int): MainActivity {
        val activity = TestSupport.launch().get() as MainActivity
        // Each call launches a new activity and selects the page before idling.
        activity.findViewById<ViewPager>(R.id.fragment_home_vp_main).currentItem = page
        TestSupport.idle()
        return activity
    }

    private fun handle(action: String) {
        val handler = ComponentName("com.android.wallpaper", "Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(handler)
        val filter = IntentFilter(action)
        // Implicit startActivity intents only match filters that include CATEGORY_DEFAULT, so it
        // is added; the component only needs to be known to the package manager.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(app.packageManager).addIntentFilterForActivity(handler, filter)
    }

    @Test
    fun setWallpaperOpensThePickerOnTheCurrentPagesService() {
        handle(app.getString(R.string.intentMainAction))
        // Pages 0, 2 and 6, each paired with the wallpaper service its extra must name.
        for ((page, service) in listOf(0 to AnalogClockOnesService::class.java,
                2 to DigitalClockService::class.java, 6 to AnalogClockSixService::class.java)) {
            homeOnPage(page).findViewById<View>(R.id.fragment_home_for_setwallpaper).performClick()
            // nextStartedActivity takes the oldest recorded start off the queue, so each pass sees
            // the intent from its own click.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(app.getString(R.string.intentMainAction), started.action)
            @Suppress("DEPRECATION")
            assertEquals(ComponentName(app, service),
                started.getParcelableExtra<ComponentName>(app.getString(R.string.intentActionCompinent)))
        }
    }

    @Test
    fun setWallpaperFallsBackToTheChooserThenToAToast() {
        homeOnPage(1).findViewById<View>(R.id.fragment_home_for_setwallpaper).performClick()
        // No action can be answered yet, so nothing starts and the error toast shows.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.wallpaperSetActionError), ShadowToast.getTextOfLatestToast())

        handle(app.getString(R.string.intentLiveWallpaper))
        // Once the live-wallpaper action can be answered, the same click starts that intent
        // instead.
        homeOnPage(1).findViewById<View>(R.id.fragment_home_for_setwallpaper).performClick()
        assertEquals(app.getString(R.string.intentLiveWallpaper), shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun settingsOpensSettingActivityShowingTheSavedValues() {
        val activity = homeOnPage(0)
        val preferences = Preferences.getInstance()!!
        // Written before the click, so SettingActivity must read them when it is set up.
        preferences.putValue(app.getString(R.string.prefKeyClockSize), 80)
        preferences.putValue(app.getString(R.string.prefKeyShowSecond), false)
        preferences.putValue(app.getString(R.string.prefKeyis12Hr), false)
        activity.findViewById<View>(R.id.fragment_home_for_setting).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, SettingActivity::class.java), started.component)

        // Built from the started intent, so any extras the button set reach SettingActivity.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, started).setup().get()
        // The saved 80 must show as progress 30, so the seek bar does not hold the percent itself.
        assertEquals(30, settings.findViewById<SeekBar>(R.id.activity_setting_seekbar_size).progress)
        assertFalse(settings.findViewById<android.widget.CheckBox>(R.id.activity_setting_ck_show_secondhand).isChecked)
        // is12Hr false must check the 24-hour box and clear the 12-hour one.
        assertTrue(settings.findViewById<android.widget.CheckBox>(R.id.activity_setting_ck_24hr).isChecked)
        assertFalse(settings.findViewById<android.widget.CheckBox>(R.id.activity_setting_ck_12hr).isChecked)
    }
}
