/*
 * Tests the feedback screen and the message dialog helper. Submitting with no rating must show the
 * error dialog and start nothing. After OK, a rating and a note, submit starts a chooser around
 * the mail intent. Once installApp adds a mailto handler, the same submit starts ACTION_SENDTO
 * itself. contrastOnWhite computes the contrast used to check the dialog's OK button.
 */
package com.prilavex.nightclock.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.settings.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /** The WCAG contrast ratio of an opaque colour against white. */
    private fun contrastOnWhite(color: Int): Double {
        // Linearises one 0-255 sRGB channel: 255 gives 1.0, 0 gives 0, and low values fall on the
        // straight segment.
        fun channel(c: Int) = (c / 255.0).let { if (it <= 0.03928) it / 12.92 else Math.pow((it + 0.055) / 1.055, 2.4) }
        // Relative luminance from the red, green and blue bytes; alpha is ignored, so only opaque
        // colours give a meaningful figure.
        val l = 0.2126 * channel(color shr 16 and 255) + 0.7152 * channel(color shr 8 and 255) + 0.0722 * channel(color and 255)
        // White's luminance is 1, so the ratio is 1.05 / (l + 0.05): black gives 21, white gives
        // 1.
        return 1.05 / (l + 0.05)
    }

    @Test
    fun submitWithoutRatingShowsMessageWithRatingSendsMail() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_feedback)
        assertEquals(activity.getString(R.string.label_feedback), title(activity))
        activity.findViewById<View>(R.id.feedback_fragment_btn_submit).performClick()
        TestSupport.idle()
        val message = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.error_msg_feedback),
            message.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        val ok = message.getButton(AlertDialog.BUTTON_POSITIVE)
        // The OK text must reach at least 3:1 against white.
        assertTrue(contrastOnWhite(ok.currentTextColor) >= 3.0)
        ok.performClick()

        activity.findViewById<RadioButton>(R.id.feedback_fragment_rb_good).isChecked = true
        // The note has spaces around it; the expected body below has it trimmed.
        activity.findViewById<EditText>(R.id.feedback_fragment_edt_note).setText(" Nice clock ")
        activity.findViewById<View>(R.id.feedback_fragment_btn_submit).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The body is the feedback label, the chosen rating's label and the note, joined by single
        // spaces.
        val body = activity.getString(R.string.label_feedback_body) + " " + activity.getString(R.string.label_good) + " Nice clock"
        assertEquals(activity.getString(R.string.label_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT))

        installApp(ComponentName("mail.app", "mail.app.Compose"), IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        activity.findViewById<View>(R.id.feedback_fragment_btn_submit).performClick()
        val direct = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, direct.action)
        assertEquals(body, direct.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aMessageDialogShowsTheTitleItIsGiven() {
        val activity = launchMain()
        // Only the title is asserted, read from AppCompat's alertTitle view.
        UiHelper.showMessageDialog(activity, "Note", "Text", "OK", "", false, false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Note", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }
}
