/*
 * Drives the settings screen under Robolectric the way a user does: Home's settings button starts
 * it, the test taps its controls, then reads back the stored preferences and the reopened screen.
 * The top-level helpers are shared with SettingsReachClocksTest in the same package. openSettings
 * builds each screen from the intent Home really sent, so Home must be launched first; its default
 * argument does that. pref reads through the Preferences singleton by string-resource key, and
 * that store is what carries values across a close and reopen. choose depends on picker to find
 * the ColorPickerView inside a dialog.
 */
package com.prilavex.nightclock.setting

import android.app.Activity
import android.graphics.Typeface
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.flask.colorpicker.ColorPickerView
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.main.installApp
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.CircularTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyTypeface

/** Opens the settings screen from Home's Settings button, as a user does. */
fun openSettings(home: Activity = TestSupport.launch().get()): ActivityController<SettingActivity> {
    // The click makes Home start the settings activity and is recorded by the activity's shadow
    // rather than launched.
    home.findViewById<View>(R.id.fragment_home_for_setting).performClick()
    // Building from Home's recorded intent gives SettingActivity the same extras Home sent, and
    // setup() takes it through create, start and resume.
    return Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home).nextStartedActivity).setup()
}

/**
 * Resolves the resource id to its key string through the application and returns the stored value,
 * or [default] when none is stored. The result is boxed, so callers compare it with literals of
 * the stored type.
 */
fun pref(key: Int, default: Any): Any = Preferences.getInstance()!!.getValue(AppNightClocks.getInstance()!!.getString(key), default)

fun picker(dialog: AlertDialog): ColorPickerView {
    // A depth-first search: a ColorPickerView is returned itself, and a ViewGroup yields the first
    // child subtree that holds one. Anything else gives null.
    fun find(v: View): ColorPickerView? = v as? ColorPickerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // The !! makes the test fail at once when the dialog holds no picker.
    return find(dialog.window!!.decorView)!!
}

/** Taps the swatch in row 1, column [column] of the picker's grid; returns its colour. */
fun choose(dialog: AlertDialog, column: Int): Int {
    // The picker's child at index 2 is the grid row the doc comment names, and [column] indexes a
    // swatch within it. The cast fails the test if that child is not a ViewGroup.
    val swatch = ((picker(dialog).getChildAt(2) as ViewGroup).getChildAt(column))
    swatch.performClick()
    // The swatch's tag carries the colour int that callers compare against saved preferences; the
    // cast fails if it holds no Int.
    return swatch.tag as Int
}

/**
 * Runs on the JVM, with Robolectric supplying the Android classes and the shadows used to inspect
 * started activities, dialogs and views.
 */
@RunWith(RobolectricTestRunner::class)
class SettingTest {

    /**
     * Checks that the three native-ad cards are GONE, then closes the screen both ways a user can.
     * Tapping the toolbar's up arrow and pressing back must each leave the activity finishing.
     */
    @Test
    fun opensFromHomeWithAdCardsHiddenAndUpArrowOrBackCloseIt() {
        val settings = openSettings().get()
        listOf(R.id.card_nativead1, R.id.card_nativead2, R.id.card_nativead3).forEach {
            assertEquals(View.GONE, settings.findViewById<View>(it).visibility)
        }
        // The up arrow has no id of its own, so it is found as the first ImageButton child of the
        // toolbar.
        val toolbar = settings.findViewById<Toolbar>(R.id.act_setting_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        assertTrue(settings.isFinishing)
        // A second screen is opened because the first one is already finishing.
        val again = openSettings().get()
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun eachControlSavesAtOnceAndShowsTheSavedValueOnReopen() {
        val controller = openSettings()
        val s = controller.get()
        // Setting progress in code fires the change listener as a drag would, and the value is
        // saved at once. Progress 30 must be stored as size 80.
        s.findViewById<SeekBar>(R.id.activity_setting_seekbar_size).progress = 30
        assertEquals(80, pref(R.string.prefKeyClockSize, 100))
        val boxes = listOf(R.id.activity_setting_ck_speaktime to R.string.prefKeyisSpeak,
            R.id.activity_setting_ck_show_secondhand to R.string.prefKeyShowSecond,
            R.id.activity_setting_ck_show_digitalclock to R.string.prefKeyShowDigitalClock,
            R.id.activity_setting_ck_show_date to R.string.prefKeyShowDate,
            R.id.activity_setting_ck_interval_15minute to R.string.prefKeyInterval15minute,
            R.id.activity_setting_ck_interval_30minute to R.string.prefKeyInterval30minute,
            R.id.activity_setting_ck_interval_1hour to R.string.prefKeyInterval1hour)
        // The starting states are captured so the test holds for whatever the defaults are: each
        // click must flip its box and store the flipped value.
        val before = boxes.map { s.findViewById<CheckBox>(it.first).isChecked }
        boxes.forEachIndexed { i, (box, key) ->
            s.findViewById<CheckBox>(box).performClick()
            // The default given to pref is the old state, so a key that was never written returns
            // before[i] and fails.
            assertEquals(!before[i], pref(key, before[i]))
        }
        // Checking 24-hour must uncheck 12-hour and store false under the 12-hour key. Its default
        // of true makes a missing save fail.
        s.findViewById<CheckBox>(R.id.activity_setting_ck_24hr).performClick()
        assertFalse(s.findViewById<CheckBox>(R.id.activity_setting_ck_12hr).isChecked)
        assertEquals(false, pref(R.string.prefKeyis12Hr, true))
        val fonts = s.findViewById<RadioGroup>(R.id.activity_setting_rbg_font)
        // The first five radio buttons must each use the family named by the matching string
        // resource. The sixth uses the platform sans-serif typeface.
        val faces = listOf(R.string.english_MyriadPro_Regular, R.string.tfLoveLetters, R.string.tfDigitaldreamSkew,
            R.string.tfMonumentA, R.string.tfLittleLordFontleroy).map { s.getString(it) }
        faces.forEachIndexed { i, face ->
            assertEquals(face, (shadowOf((fonts.getChildAt(i) as RadioButton).typeface) as ShadowLegacyTypeface).fontDescription.familyName)
        }
        assertEquals(Typeface.SANS_SERIF, (fonts.getChildAt(5) as RadioButton).typeface)
        (fonts.getChildAt(3) as RadioButton).performClick()
        // Choosing the button at index 3 stores that index, 3.
        assertEquals(3, pref(R.string.prefKeyFontStyle, 0))
        // The label is saved trimmed: " Bedroom " is stored as "Bedroom".
        s.findViewById<EditText>(R.id.activity_setting_edt_label).setText(" Bedroom ")
        assertEquals("Bedroom", pref(R.string.prefKeyLabel, ""))
        // Destroying the screen before reopening means the new one can only show what it reads
        // back from preferences.
        controller.pause().stop().destroy()

        val r = openSettings().get()
        // The stored size 80 shows again as progress 30, the reverse of the mapping checked above.
        assertEquals(30, r.findViewById<SeekBar>(R.id.activity_setting_seekbar_size).progress)
        boxes.forEachIndexed { i, (box, _) -> assertEquals(!before[i], r.findViewById<CheckBox>(box).isChecked) }
        assertTrue(r.findViewById<CheckBox>(R.id.activity_setting_ck_24hr).isChecked)
        assertFalse(r.findViewById<CheckBox>(R.id.activity_setting_ck_12hr).isChecked)
        assertTrue((r.findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(3) as RadioButton).isChecked)
        assertEquals("Bedroom", r.findViewById<EditText>(R.id.activity_setting_edt_label).text.toString())
    }

    /**
     * For each colour card: black is stored first and the picker must open at black. A swatch
     * chosen then cancelled must leave black stored. The same swatch chosen then confirmed must be
     * saved, shown on the card's round swatch, and make that swatch repaint.
     */
    @Test
    fun colourCardsOpenThePickerAtTheSavedColourAndSaveTheChosenOne() {
        // Each triple holds the card that is tapped, the CircularTextView showing its colour, and
        // the preference key. The loop index also picks a different grid column for each card.
        val cards = listOf(
            Triple(R.id.activity_setting_card_bgcolor, R.id.activity_setting_tv_bgcolor, R.string.prefKeyBackGroundColor),
            Triple(R.id.activity_setting_card_number_color, R.id.activity_setting_tv_numbercolor, R.string.prefKeyNumberColor),
            Triple(R.id.activity_setting_card_secondcolor, R.id.activity_setting_tv_secondcolor, R.string.prefKeySecondColor),
            Triple(R.id.activity_setting_card_minutehourscolor, R.id.activity_setting_tv_minutehourscolor, R.string.prefKeyMinuteHoursColor),
            Triple(R.id.activity_setting_card_labelcolor, R.id.activity_setting_tv_labelcolor, R.string.prefKeyLabelColor),
            Triple(R.id.activity_setting_card_digitalclockcolor, R.id.activity_setting_tv_digitalclockcolor, R.string.prefKeyDigitalClockColor),
            Triple(R.id.activity_setting_card_datecolor, R.id.activity_setting_tv_datecolor, R.string.prefKeyDateColor))
        val s = openSettings().get()
        cards.forEachIndexed { i, (card, swatch, key) ->
            Preferences.getInstance()!!.putValue(s.getString(key), Color.BLACK)
            s.findViewById<View>(card).performClick()
            // Each tap opens a new AlertDialog, so the latest one is fetched again after every
            // click.
            var dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(Color.BLACK, picker(dialog).selectedColor)
            val chosen = choose(dialog, i)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Idling runs any work the button click posted before the preference is read.
            TestSupport.idle()
            assertEquals(Color.BLACK, pref(key, 0))

            s.findViewById<View>(card).performClick()
            dialog = ShadowDialog.getLatestDialog() as AlertDialog
            choose(dialog, i)
            val view = s.findViewById<CircularTextView>(swatch)
            // Clearing the flag first means the later wasInvalidated check only sees a redraw
            // caused by confirming.
            shadowOf(view).clearWasInvalidated()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestSupport.idle()
            assertEquals(chosen, pref(key, 0))
            assertEquals(chosen, view.solidColorValue)
            assertTrue(shadowOf(view).wasInvalidated())
        }
    }

    /**
     * Seeds six values and opens the reset warning twice. Answering No must change nothing.
     * Answering Yes must restore the defaults in the views and the store, except the purchase flag
     * and the language.
     */
    @Test
    fun resetAsksThenClearsAllButPurchaseAndLanguage() {
        val prefs = Preferences.getInstance()!!
        // The seeded values differ from what the screen shows after reset, so a reset is visible.
        // Purchase and language are seeded to show that they survive it.
        mapOf(R.string.prefKeyClockSize to 80, R.string.prefKeyShowSecond to false, R.string.prefKeyLabel to "Desk",
            R.string.prefKeyBackGroundColor to Color.BLACK, R.string.prefKeyPurchase to true, R.string.prefKeyAppLanguage to 4)
            .forEach { (key, value) -> prefs.putValue(AppNightClocks.getInstance()!!.getString(key), value) }
        val s = openSettings().get()
        // Taps the reset card, checks the warning's text is msw_reset, taps [answer] and idles so
        // the answer's work completes.
        fun reset(answer: Int) {
            s.findViewById<View>(R.id.activity_setting_card_reset).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(s.getString(R.string.msw_reset), dialog.findViewById<TextView>(R.id.dialog_warning_tvMessage).text.toString())
            dialog.findViewById<View>(answer).performClick()
            TestSupport.idle()
        }
        reset(R.id.dialog_warning_tvNo)
        // After No, size 80 is still stored and the seekbar still shows 30.
        assertEquals(80, pref(R.string.prefKeyClockSize, 100))
        assertEquals(30, s.findViewById<SeekBar>(R.id.activity_setting_seekbar_size).progress)

        reset(R.id.dialog_warning_tvYes)
        // After Yes the seekbar shows 50, the second hand is shown again, the label shows the
        // prilavex string and the background swatch shows white.
        assertEquals(50, s.findViewById<SeekBar>(R.id.activity_setting_seekbar_size).progress)
        assertTrue(s.findViewById<CheckBox>(R.id.activity_setting_ck_show_secondhand).isChecked)
        assertEquals(s.getString(R.string.prilavex), s.findViewById<EditText>(R.id.activity_setting_edt_label).text.toString())
        assertEquals(Color.WHITE, s.findViewById<CircularTextView>(R.id.activity_setting_tv_bgcolor).solidColorValue)
        // The stored background must read back as the supplied default 1, so the seeded black is
        // no longer held under that key.
        assertEquals(1, pref(R.string.prefKeyBackGroundColor, 1))
        // Both defaults here differ from the seeded values, so a cleared key would fail these
        // checks.
        assertEquals(true, pref(R.string.prefKeyPurchase, false))
        assertEquals(4, pref(R.string.prefKeyAppLanguage, 0))
    }

    /**
     * Without the alarm app, the tap must start a URI made of marketurl followed by the alarm
     * package. Once a launcher activity is installed for that package, the same tap must start
     * that component instead.
     */
    @Test
    fun alarmCardStartsTheAlarmAppElseOpensItsStorePage() {
        val s = openSettings().get()
        s.findViewById<View>(R.id.activity_setting_card_alarm).performClick()
        assertEquals(Uri.parse(s.getString(R.string.marketurl) + s.getString(R.string.alarm)), shadowOf(s).nextStartedActivity.data)

        // The package comes from the alarm string resource; the class name only needs to match
        // what installApp registers.
        val alarm = ComponentName(s.getString(R.string.alarm), "alarm.Main")
        installApp(alarm, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        s.findViewById<View>(R.id.activity_setting_card_alarm).performClick()
        assertEquals(alarm, shadowOf(s).nextStartedActivity.component)
    }
}
