/*
 * Groups stateless UI helpers: sine and cosine offsets, a key-click sound, a one-off job request,
 * and dialogs styled with a font loaded from assets. showMessageDialog and showLanguageDialog
 * build an AlertDialog, show it, and then look up its message view or buttons to set the typeface.
 * Picking a language stores the chosen index through Preferences and restarts MainActivity in a
 * fresh task.
 */
package com.prilavex.nightclock.settings

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.job.JobScheduleService
import kotlin.math.cos
import kotlin.math.sin

class UiHelper {

    companion object {

        /**
         * Angle is in radians: angle 0 gives offset, and pi/2 gives offset + amplitude.
         */
        fun sinWave(angle: Float, amplitude: Float, offset: Float): Float {
            return offset + amplitude * sin(angle)
        }

        /**
         * Subtracts, so angle 0 gives offset - amplitude and pi gives offset + amplitude; with
         * screen y growing downward, angle 0 is the top.
         */
        fun cosWave(angle: Float, amplitude: Float, offset: Float): Float {
            return offset - amplitude * cos(angle)
        }

        /** Plays the system's key-click sound effect. */
        fun playClickSound(context: Context) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK)
        }

        fun scheduleJob(context: Context) {
            // Does nothing below API 22. Latency and deadline are both 1000 ms, so the job runs
            // about a second later; with fixed job id 0, a new call replaces a pending job with
            // that id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return
            val serviceName = ComponentName(context, JobScheduleService::class.java)
            val builder = JobInfo.Builder(0, serviceName)
                    .setMinimumLatency(1000L)
                    .setOverrideDeadline(1000L)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())
        }

        fun showMessageDialog(
                context: Context, title: String, msg: String, strPositiveText: String,
                strNegativeText: String, showNegativeButton: Boolean, closeOnConfirm: Boolean
        ) {
            val builder = AlertDialog.Builder(context)
            // Not cancelable, so only the buttons close it.
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setPositiveButton(
                    strPositiveText, ConfirmDismissListener(closeOnConfirm)
            )
            if (showNegativeButton)
                builder.setNegativeButton(strNegativeText, NegativeDismissListener)
            // show() comes before the lookups because the message view and buttons are taken from
            // the shown dialog.
            val dialog = builder.show()
            val textView = dialog.findViewById<TextView>(android.R.id.message)
            val positveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val typeFace = Typeface.createFromAsset(
                    context.assets, context.getString(
                    R.string.english_MyriadPro_Regular
            )
            )
            textView!!.typeface = typeFace
            positveButton.typeface = typeFace
            negativeButton.typeface = typeFace
        }

        fun hideKeyboard(mContext: Context) {
            val inputManager = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // The context must be an Activity; nothing happens when no view has focus.
            val currentFocusedView = (mContext as Activity).currentFocus
            if (currentFocusedView != null) {
                inputManager.hideSoftInputFromWindow(
                        currentFocusedView.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        fun showLanguageDialog(context: Context) {
            val languages = context.resources.getStringArray(R.array.array_language)
            val prefKey = context.getString(R.string.prefKeyAppLanguage)
            // The stored index, or 0 if none is stored, pre-checks that row in the single-choice
            // list.
            val selectedIndex = Preferences.getInstance()!!.getValue(prefKey, 0) as Int
            val padding = context.resources.getDimension(R.dimen._9sdp).toInt()
            val textView = TextView(context)
            textView.setPadding(padding * 2, padding, padding, padding)
            // The pixel padding value is also used as the text size, which the textSize property
            // reads as sp.
            textView.textSize = padding.toFloat()
            textView.text = context.getString(R.string.app_laungages)
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            val alertDialog = AlertDialog.Builder(context)
                    .setView(textView).setSingleChoiceItems(
                            languages, selectedIndex, LanguageSelectListener(context)
                    ).setNegativeButton(
                            context.getString(R.string.alert_cancel), LanguageCancelListener
                    ).create()
            alertDialog.setCancelable(true)
            alertDialog.show()
            val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val typeFace = Typeface.createFromAsset(
                    context.assets, context.getString(R.string.english_MyriadPro_Regular)
            )
            negativeButton.typeface = typeFace
            textView.typeface = typeFace
        }

        class ConfirmDismissListener(private val closeOnConfirm: Boolean) :
                DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                if (closeOnConfirm) {
                }
            }
        }

        object NegativeDismissListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        /**
         * Tapping a row saves it at once, with no confirm step: the index is stored, the dialog
         * closes, and the calling MainActivity is finished and started anew.
         */
        class LanguageSelectListener(private val context: Context) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                Preferences.getInstance()!!.putValue(
                        context.getString(R.string.prefKeyAppLanguage), which
                )
                dialog.dismiss()
                (context as MainActivity).finish()
                val mStartActivity = Intent(context, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the task before the new MainActivity
                // starts, so no earlier screen of the task remains.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(mStartActivity)
            }
        }

        object LanguageCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }
}
