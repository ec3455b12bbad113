/*
 * Tests the language dialog: the stored choice is preselected, picking another saves it and
 * restarts MainActivity, and the new activity runs in the chosen locale and draws its digits.
 * TextNotingCanvas replaces the Canvas shadow and gathers every drawText string in a shared list.
 * The list is cleared just before the restart, so only the new activity's text is checked.
 */
package com.prilavex.nightclock.main

import android.graphics.Canvas
import android.graphics.Paint
import androidx.appcompat.app.AlertDialog
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyCanvas

/** Canvas that notes every text drawn, so a test can read what the clock faces wrote. */
@Implements(Canvas::class)
class TextNotingCanvas : ShadowLegacyCanvas() {
    companion object { val texts = mutableListOf<String>() }

    @Implementation
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += text
        super.drawText(text, x, y, paint)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextNotingCanvas::class])
class LanguageTest {

    @Test
    fun choosingALanguageSavesItAndRestartsWithItsDigits() {
        // Stored before launch so the dialog opens with item 3 checked.
        Preferences.getInstance()!!.putValue("applanguage", 3)
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_language)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(6, dialog.listView.count)
        assertEquals(3, dialog.listView.checkedItemPosition)

        // Picking item 1 must store 1, finish this activity and start MainActivity again.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(1, Preferences.getInstance()!!.getValue<Int>("applanguage", 0))
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)

        TextNotingCanvas.texts.clear()
        val again = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        // Two ticks give the restarted clock faces time to draw.
        TestSupport.tick(2)
        assertEquals("ar", again.resources.configuration.locales[0].language)
        // The drawn list is put in the failure message to show what appeared instead.
        assertTrue(TextNotingCanvas.texts.toString(), "\u0661\u0662" in TextNotingCanvas.texts)
    }
}
