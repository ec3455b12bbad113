/*
 * Holds one SharedPreferences handle for readers outside the settings screens, and turns every
 * write to that file into a ChangeEvent on the default EventBus. Builder.build opens the file and
 * attaches the listener. The typed getters then read through prefs(), which throws until build has
 * run.
 */
package app.clock.core.prefs

import android.content.Context
import android.content.SharedPreferences
import app.clock.core.event.ChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * The settings as the screen saver, the boot receiver and the Eight/Nine clocks read them: the
 * same SharedPreferences file as settings.Preferences (named after the package). Built once in the
 * Application's onCreate; every read throws until then.
 */
object Prefs {

    @JvmField
    var preferences: SharedPreferences? = null

    /** Announces every change to the file as a ChangeEvent; held here, as listeners are held weakly. */
    private val changes =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> EventBus.getDefault().post(ChangeEvent()) }

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun build() {
            // Calling build without setContext throws a NullPointerException here.
            val context = context!!
            // Within one process Android returns the same SharedPreferences object for a given
            // name, so writes made through settings.Preferences reach this listener too, once per
            // changed key.
            preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            preferences!!.registerOnSharedPreferenceChangeListener(changes)
        }
    }

    fun getInt(key: String, defValue: Int): Int = prefs().getInt(key, defValue)

    fun getFloat(key: String, defValue: Float): Float = prefs().getFloat(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs().getBoolean(key, defValue)

    private fun prefs(): SharedPreferences = preferences
        ?: throw RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.")
}
