/*
 * Schedules a repeating wake-up alarm whose broadcasts go to SpeekReceiver, aligned to the
 * boundaries of the chosen interval.
 */
package app.clock.core.speech

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.clock.core.prefs.Prefs
import com.prilavex.nightclock.receiver.SpeekReceiver
import java.util.Calendar

/** The periodic speaking of the time, which SpeekReceiver does on each alarm. */
object TimeSpeaker {

    /**
     * Resumes periodic speaking: from the next quarter, half or full hour, SpeekReceiver gets a
     * broadcast every 15 or 30 minutes when that interval is chosen, else every hour (as
     * AppNightClocks.announceTime speaks them). Replaces any earlier schedule.
     */
    @JvmStatic
    fun speak(context: Context) {
        // interval15minute is checked first, so it wins when both flags are set.
        val minutes = when {
            Prefs.getBoolean("interval15minute", false) -> 15
            Prefs.getBoolean("interval30minute", false) -> 30
            else -> 60
        }
        val first = Calendar.getInstance()
        first.set(Calendar.SECOND, 0)
        first.set(Calendar.MILLISECOND, 0)
        // Rounds up to the next multiple: at 10:37 with 15, 37 % 15 = 7, so 8 minutes are added,
        // giving 10:45:00. A time already on a boundary, such as 10:45:20, moves on to 11:00.
        first.add(Calendar.MINUTE, minutes - first.get(Calendar.MINUTE) % minutes)
        // Request code 0 and an equal intent give the same PendingIntent on every call, which lets
        // setRepeating replace the earlier alarm.
        val operation = PendingIntent.getBroadcast(context, 0, Intent(context, SpeekReceiver::class.java), 0)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .setRepeating(AlarmManager.RTC_WAKEUP, first.timeInMillis, minutes * 60_000L, operation)
    }
}
