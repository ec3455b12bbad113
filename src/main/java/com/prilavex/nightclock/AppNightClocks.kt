/*
 * Sets up process-wide services and speaks the time at full, half or quarter hours. onCreate
 * stores the instance in the companion, builds Prefs and creates one shared TextToSpeech engine,
 * then starts crash reporting, ads and push notifications. The engine lives in the companion field
 * speech: initSpeech fills it, TtsInitListener sets its language once it is ready, and
 * announceTime, speak and speakTime all read it. announceTime speaks only when it is called during
 * second zero of a matching minute.
 */
package com.prilavex.nightclock

import android.app.Application
import android.graphics.Typeface
import android.speech.tts.TextToSpeech
import android.util.Log
import app.clock.core.prefs.Prefs
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal
import com.prilavex.nightclock.settings.Preferences
import io.fabric.sdk.android.Fabric
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppNightClocks : Application() {

    companion object {
        /**
         * Both stay null until set: instance is set in onCreate, and speech in initSpeech.
         */
        private var instance: AppNightClocks? = null
        private var speech: TextToSpeech? = null

        private fun setSpeech(speech: TextToSpeech?) {
            AppNightClocks.speech = speech
        }

        fun setInstance(instance: AppNightClocks?) {
            AppNightClocks.instance = instance
        }

        fun getInstance(): AppNightClocks? = instance

        private fun getSpeech(): TextToSpeech? = speech

        fun getAppInstance(): AppNightClocks? = getInstance()
    }

    override fun onCreate() {
        super.onCreate()
        // Stored first so that getInstance is non-null for the rest of the process once onCreate
        // has begun.
        setInstance(this)
        Prefs.Builder().setContext(this).build()
        initSpeech()
        Fabric.with(this, Crashlytics())
        MobileAds.initialize(this, resources.getString(R.string.appid))
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }

    /**
     * Builds an engine only while the shared field is null, so repeated calls keep a single
     * engine; the shared TtsInitListener is told when that engine is ready.
     */
    fun initSpeech() {
        val textToSpeech: TextToSpeech? = getSpeech()
        if (textToSpeech == null) {
            Log.e("SpeekInit", "Yes")
            setSpeech(TextToSpeech(applicationContext, TtsInitListener.instance))
        }
    }

    /**
     * Keys 0 to 4 each load a font file from assets, named by a string resource; any other key,
     * such as -1 or 5, gives the system sans-serif face.
     */
    fun loadTypeface(key: Int): Typeface {
        val mytypeface: Typeface
        when (key) {
            0 -> {
                mytypeface = Typeface.createFromAsset(assets, resources.getString(R.string.english_MyriadPro_Regular))
            }
            1 -> mytypeface = Typeface.createFromAsset(assets, resources.getString(R.string.tfLoveLetters))
            2 -> mytypeface = Typeface.createFromAsset(assets, resources.getString(R.string.tfDigitaldreamSkew))
            3 -> mytypeface = Typeface.createFromAsset(assets, resources.getString(R.string.tfMonumentA))
            4 -> mytypeface = Typeface.createFromAsset(assets, resources.getString(R.string.tfLittleLordFontleroy))
            else -> mytypeface =  Typeface.SANS_SERIF

        }
        return mytypeface
    }

    fun announceTime() {
        val speech: TextToSpeech? = getSpeech()
        // With no engine yet, this call only starts one and says nothing, so the next matching
        // call is the first that can speak.
        if (speech == null) {
            initSpeech()
            return
        }
        // Skipping while speaking keeps the QUEUE_FLUSH below from cutting off an announcement
        // already in progress.
        if (speech.isSpeaking) {
            return
        }
        val cal = Calendar.getInstance()
        val minute = cal.get(Calendar.MINUTE)
        val second = cal.get(Calendar.SECOND)

        // The three checks run in order, and the first enabled one speaks and returns. At 10:30:00
        // the minute passes both the 15 and the 30 test, so with the quarter-hour setting off it
        // falls through to the half-hour check; at 10:00:00 all three tests pass. The quarter and
        // half settings default to off and the hourly one to on.
        if (second == 0 && minute % 15 == 0) {
            val prefKey = getString(R.string.prefKeyInterval15minute)
            val is15 = Preferences.getInstance()!!.getValue(prefKey, false) as Boolean
            if (is15) {
                //check 12 or 24 hour format
                val time = getString(R.string.prefKeyis12Hr)
                // Defaults to 12-hour form: "hh:mm a" turns 21:05 into "09:05 PM", while "HH:mm"
                // gives "21:05". Locale.US keeps the AM/PM marker in English whatever the device
                // locale is.
                val is12hr = Preferences.getInstance()!!.getValue(time, true) as Boolean
                val date: SimpleDateFormat
                if (is12hr) {
                    date = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    date = SimpleDateFormat("HH:mm", Locale.US)
                }
                val calendar = Calendar.getInstance()
                val dateTime = date.format(calendar.time)
                speech.speak(dateTime, TextToSpeech.QUEUE_FLUSH, null)
                return
            }
        }
        if (second == 0 && minute % 30 == 0) {
            val prefKey = getString(R.string.prefKeyInterval30minute)
            val is30 = Preferences.getInstance()!!.getValue(prefKey, false) as Boolean
            if (is30) {
                //check 12 or 24 hour format
                val time = getString(R.string.prefKeyis12Hr)
                val is12hr = Preferences.getInstance()!!.getValue(time, true) as Boolean
                val date: SimpleDateFormat
                if (is12hr) {
                    date = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    date = SimpleDateFormat("HH:mm", Locale.US)
                }
                val calendar = Calendar.getInstance()
                val dateTime = date.format(calendar.time)
                speech.speak(dateTime, TextToSpeech.QUEUE_FLUSH, null)
                return
            }
        }
        if (second == 0 && minute == 0) {
            val prefKey = getString(R.string.prefKeyInterval1hour)
            val is1hour = Preferences.getInstance()!!.getValue(prefKey, true) as Boolean
            if (is1hour) {
                //check 12 or 24 hour format
                val time = getString(R.string.prefKeyis12Hr)
                val is12hr = Preferences.getInstance()!!.getValue(time, true) as Boolean
                val date: SimpleDateFormat
                if (is12hr) {
                    date = SimpleDateFormat("hh:mm a", Locale.US)
                } else {
                    date = SimpleDateFormat("HH:mm", Locale.US)
                }
                val calendar = Calendar.getInstance()
                val dateTime = date.format(calendar.time)
                speech.speak(dateTime, TextToSpeech.QUEUE_FLUSH, null)
                return
            }
        }
    }

    /**
     * Returns the companion's shared engine, which is null until initSpeech has run.
     */
    fun getSpeechEngine(): TextToSpeech? = speech

    /** Speaks the text on the shared engine, cutting off whatever it is saying. */
    fun speak(text: String) {
        speech?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }

    fun announce(text: String) = speak(text)

    /** Speaks the current time, in the 12- or 24-hour form chosen. */
    fun speakTime() =
        speak(SimpleDateFormat(if (Prefs.getBoolean("is12hr", true)) "hh:mm a" else "HH:mm", Locale.US).format(Date()))

    private class TtsInitListener : TextToSpeech.OnInitListener {

        companion object {

            val instance = TtsInitListener()
        }

        override fun onInit(status: Int) {
            // After a failed start no language is set on the engine.
            if (status == TextToSpeech.ERROR) {
                return
            }
            // LANG_AVAILABLE or a better match (country, variant) keeps the device locale; a missing
            // or unsupported language switches to English.
            if (speech!!.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
                speech!!.setLanguage(Locale.getDefault())
            } else {
                speech!!.setLanguage(Locale.ENGLISH)
            }
        }
    }
}
