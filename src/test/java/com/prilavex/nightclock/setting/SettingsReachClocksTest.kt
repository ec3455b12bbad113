/*
 * Checks that settings choices reach the clock faces on Home. It reads pixels of Home's preview
 * bitmap and the card colours of each pager page. pickColour reuses choose from SettingTest and
 * confirms the dialog. count sorts pixels by colour distance and by their distance from the
 * centre, so a hand can be looked for within a thin ring. Native graphics mode makes canvas
 * drawing produce real pixels to inspect.
 */
package com.prilavex.nightclock.setting

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsReachClocksTest {

    /**
     * Opens the card's picker, takes the swatch in [column], confirms with OK and idles so the
     * save completes, then returns the swatch colour.
     */
    private fun pickColour(settings: SettingActivity, card: Int, column: Int): Int {
        settings.findViewById<View>(card).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return choose(dialog, column).also {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestSupport.idle()
        }
    }

    /** Pixels near [colour], counted within the radius band [from, to) of the face (fractions of its half size). */
    private fun count(clock: Bitmap, colour: Int, from: Float = 0f, to: Float = 2f): Int {
        // Distances are measured from (c, c) on both axes, the centre of a square face.
        val c = clock.width / 2f
        // The unit radius is half the shorter side minus one pixel. For a 302 × 302 bitmap, half
        // is 150, so r = 1 lies 150 px from the centre.
        val half = (min(clock.width, clock.height) - 2) / 2f
        var n = 0
        for (x in 0 until clock.width) for (y in 0 until clock.height) {
            val p = clock.getPixel(x, y)
            val r = hypot(x - c, y - c) / half
            // A pixel counts when r is in [from, to), its summed red, green and blue difference is
            // below 30, and it is fully opaque. The default to of 2 reaches the corners.
            if (r >= from && r < to && abs(Color.red(p) - Color.red(colour)) + abs(Color.green(p) - Color.green(colour)) +
                abs(Color.blue(p) - Color.blue(colour)) < 30 && Color.alpha(p) == 255) n++
        }
        return n
    }

    /**
     * Home's preview starts with a red second hand. The background and hand colours are changed
     * and the second hand is hidden while Settings is in front. None of this may show until Home
     * resumes and ticks.
     */
    @Test
    fun savedSettingsShowInTheHomePreviewOnItsNextTickAfterSettingsClose() {
        val home = TestSupport.launch()
        // One tick so the preview holds a drawn face before anything is measured.
        TestSupport.tick(1)
        val preview = home.get().findViewById<ImageView>(R.id.fragment_clocktwo_ivclock)
        fun clock() = (preview.drawable as BitmapDrawable).bitmap
        val secondColour = home.get().getColor(R.color.colorRed)
        // Red inside the 0.78–0.82 ring shows the second hand is drawn there to begin with.
        assertTrue(count(clock(), secondColour, 0.78f, 0.82f) > 0)

        home.get().findViewById<View>(R.id.fragment_home_for_setting).performClick()
        home.pause().stop()
        val settings = org.robolectric.Robolectric.buildActivity(SettingActivity::class.java,
            shadowOf(home.get()).nextStartedActivity).setup()
        val background = pickColour(settings.get(), R.id.activity_setting_card_bgcolor, 2)
        val hands = pickColour(settings.get(), R.id.activity_setting_card_minutehourscolor, 6)
        settings.get().findViewById<View>(R.id.activity_setting_ck_show_secondhand).performClick()
        // Home is stopped while Settings is in front, so its preview must not show the new
        // background yet.
        assertEquals(0, count(clock(), background))
        settings.get().onBackPressed()
        settings.pause().stop().destroy()
        home.restart().start().resume()
        // Two ticks after resuming give Home time to redraw with the saved values.
        TestSupport.tick(2)

        // After the redraw: more than 1000 pixels of the new background, some in the hand colour,
        // and no red left in the second hand's ring.
        assertTrue(count(clock(), background) > 1000)
        assertTrue(count(clock(), hands) > 0)
        assertEquals(0, count(clock(), secondColour, 0.78f, 0.82f))
    }

    /**
     * A depth-first search returning the first CardView in the tree, or null.
     */
    private fun card(view: View): CardView? = when (view) {
        is CardView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { card(view.getChildAt(it)) }
        else -> null
    }

    /**
     * With the second hand hidden and a background colour saved, the preview card on each of the
     * seven pages must use that colour.
     */
    @Test
    fun withTheSecondHandHiddenEveryPreviewCardTakesTheBackgroundColour() {
        val background = Color.rgb(0, 128, 64)
        // These keys are given as literal strings, where the other tests resolve them from string
        // resources.
        Preferences.getInstance()!!.putValue("showsecond", false)
        Preferences.getInstance()!!.putValue("backgroundcolor", background)
        val activity = TestSupport.launch().get()
        val pager = activity.findViewById<ViewPager>(R.id.fragment_home_vp_main)
        val home = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.main_activity_content_main)!!
        for (page in 0 until 7) {
            pager.currentItem = page
            TestSupport.tick()
            // The page's fragment is the child whose tag ends in ":" plus the page index.
            val preview = home.childFragmentManager.fragments.first { it.tag!!.endsWith(":$page") }
            // The message names the page whose card colour differs.
            assertEquals("page $page", background, card(preview.requireView())!!.cardBackgroundColor.defaultColor)
        }
    }
}
