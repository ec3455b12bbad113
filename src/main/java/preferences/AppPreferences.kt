/*
 * Reads each setting through the Preferences singleton on every property access, so nothing is
 * cached here and a changed value shows on the next read.
 */
package preferences

import android.content.Context
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences

/** The settings a widget frame reads, from the app's one settings file (settings.Preferences). */
class AppPreferences(private val context: Context) {

    /** Clock size in percent of the frame, 100 by default. */
    val clockSize: Int get() = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyClockSize), 100)

    /**
     * Defaults to true when unset; !! throws if there is no Preferences instance.
     */
    val showSecond: Boolean get() = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowSecond), true)
}
