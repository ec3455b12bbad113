/*
 * Base activity that applies the saved app language at creation, swaps fragments in the main
 * content container, caches view lookups, throttles clicks and handles back navigation. Back
 * presses pop the fragment back stack first. When the stack is empty, two preference values decide
 * between the rate dialog and the exit confirmation. Both dialogs use the same untitled,
 * full-width, transparent window setup, and their buttons can finish the activity.
 */
package com.prilavex.nightclock.base

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.widget.CustomTextview
import java.util.HashMap
import java.util.Locale

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Lazily created map from view id to its findViewById result; a stored null reads as a miss,
     * so that id is looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Clock time of the last accepted click; zero lets the first check pass.
     */
    private var lastClickTime: Long = 0

    private fun applyLocale() {
        // Maps the stored language index to a locale, for example 4 gives "hi", and any index
        // outside 0..5 falls back to English; the Int cast throws if the preference holds another
        // type.
        val locale =
            when (Preferences.getInstance()!!.getValue(getString(R.string.prefKeyAppLanguage), 0) as Int) {
                0 -> Locale("en")
                1 -> Locale("ar")
                2 -> Locale("bn")
                3 -> Locale("gu")
                4 -> Locale("hi")
                5 -> Locale("pa")
                else -> Locale("en")
            }

        Locale.setDefault(locale)
        // A fresh Configuration carries only the chosen locale, so every other field passed to
        // updateConfiguration has its default value.
        val configuration = Configuration()
        configuration.locale = locale
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Adds the new fragment on top and hides the old one, then records the transaction on the back
     * stack so popBackStack in onBackPressed reverses it; fragments are tagged by simple class
     * name.
     */
    fun replaceFragment(newFragment: Fragment, hideFragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(
                R.id.main_activity_content_main,
                newFragment,
                newFragment.javaClass.simpleName
            )
            .hide(hideFragment)
            .addToBackStack(hideFragment.javaClass.simpleName)
            .commit()

    }

    /**
     * Subclasses may override this; the map is created on the first call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = this.findViewById<View>(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Replaces whatever fragment occupies the container without a back stack entry, so a back
     * press cannot return to the removed fragment.
     */
    fun addFragment(newFragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fadein,
                R.anim.fadeout
            )
            .replace(
                R.id.main_activity_content_main,
                newFragment,
                newFragment.javaClass.simpleName
            )
            .commit()
    }

    fun showExitDialog(exit: Boolean) {
        val builder1 = AlertDialog.Builder(this)
        @SuppressLint("InflateParams") val dialogView =
            layoutInflater.inflate(R.layout.dialog_are_you_sure, null)
        builder1.setView(dialogView)
        val alert11 = builder1.create()
        alert11.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        val dialogWindow = alert11.window
        if (dialogWindow != null)
            lp.copyFrom(dialogWindow.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp
        // Replaces the default dialog background with a transparent one, and the width set above
        // stretches the dialog to the screen.
        alert11.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only the two buttons can close this dialog.
        alert11.setCancelable(false)

        val tvMessage = dialogView.findViewById(R.id.dialog_warning_tvMessage) as CustomTextview
        // With exit false, the message keeps the text set in the layout and Yes only dismisses.
        if (exit)
            tvMessage.text = getString(R.string.are_you_sure_you_want_to_exit)

        val tvYes = dialogView.findViewById(R.id.dialog_warning_tvYes) as CustomTextview
        val tvNo = dialogView.findViewById(R.id.dialog_warning_tvNo) as CustomTextview

        tvYes.setOnClickListener(View.OnClickListener {
            alert11.dismiss()
            if (exit)
                finish()
        })
        tvNo.setOnClickListener(DismissClickListener(alert11))
        alert11.show()
    }

    /** Returns false when called again within one second of the last accepted click. */
    fun isClickAllowed(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // Example: last accepted at 5000 ms, now 5800 ms, 800 < 1000 gives false and leaves
        // lastClickTime unchanged, so rejected clicks do not extend the window; the clock is read
        // again when a click is accepted.
        return if (currentTime - lastClickTime < 1000) {
            false
        } else {
            lastClickTime = SystemClock.elapsedRealtime()
            true
        }
    }

    fun showRateDialog() {
        val builder1 = AlertDialog.Builder(this)
        @SuppressLint("InflateParams") val dialogView =
            layoutInflater.inflate(R.layout.dialog_rate, null)
        builder1.setView(dialogView)
        val alert11 = builder1.create()
        alert11.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        val dialogWindow = alert11.window
        if (dialogWindow != null)
            lp.copyFrom(dialogWindow.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp
        alert11.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert11.setCancelable(true)
        val tvYes = dialogView.findViewById(R.id.dialog_warning_tvYes) as CustomTextview
        val tvNo = dialogView.findViewById(R.id.dialog_warning_tvNo) as CustomTextview
        tvYes.setOnClickListener(View.OnClickListener {
            alert11.dismiss()
            val appPackageName = packageName
            try {
                // Opens the market URL first; when no app handles it, the web rate URL is used,
                // and that second call is not guarded.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.marketurl) + appPackageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // No store app available, fall back to the web page
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.rateUrl) + packageName)
                    )
                )
            }
            // Marks the app as rated so onBackPressed no longer offers this dialog.
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyIsRated), true)
            finish()
        })
        tvNo.setOnClickListener(View.OnClickListener {
            alert11.dismiss()
            finish()
        })
        alert11.show()
    }

    override fun onBackPressed() {
        UiHelper.playClickSound(this)
        val manager = supportFragmentManager
        if (manager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else {
            // Offer the rate dialog on every third count until the app has been rated
            val declareRate =
                Preferences.getInstance()!!.getValue(getString(R.string.prefKeyRate), 0) as Int
            // Example: a stored count of 0, 3 or 6 shows the rate dialog unless already rated,
            // while 1 or 2 shows the exit dialog; this method does not change the count.
            if (declareRate % 3 == 0 &&
                !(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyIsRated), false) as Boolean)
            )
                showRateDialog()
            else
                showExitDialog(true)
        }
    }

    /**
     * Subclasses inherit the click sound for any view that uses this activity as its listener.
     */
    override fun onClick(v: View) {
        UiHelper.playClickSound(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so resources looked up after this call use the selected
        // language.
        applyLocale()
    }
}
