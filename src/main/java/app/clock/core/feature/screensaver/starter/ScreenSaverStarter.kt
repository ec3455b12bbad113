/*
 * Launches ScreenActivity for whichever caller asks, carrying the reason it was asked.
 */
package app.clock.core.feature.screensaver.starter

import android.content.Context
import android.content.Intent
import com.prilavex.nightclock.activity.ScreenActivity

/**
 * Starts the screen saver. Callers may be receivers, so the activity gets a task of its own; the
 * reason goes along as the "reason" extra.
 */
object ScreenSaverStarter {

    @JvmStatic
    fun start(context: Context, reason: String) {
        // The reason reaches ScreenActivity only through this intent, under the key "reason", so
        // the activity has to read that exact key to see it.
        context.startActivity(
            Intent(context, ScreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("reason", reason)
        )
    }
}
