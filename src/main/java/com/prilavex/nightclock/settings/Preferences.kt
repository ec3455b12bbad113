/*
 * Wraps the package-named SharedPreferences with generic typed access, and posts a
 * SettingChangeEvent on the default EventBus after each write. getInstance builds a fresh wrapper
 * on every call, always over the same file.
 */
package com.prilavex.nightclock.settings

import android.content.Context
import android.content.SharedPreferences
import com.prilavex.nightclock.AppNightClocks

/**
 * The app's settings: one SharedPreferences file named after the package. Values are read with
 * the type of their default and written through the Editor, so change listeners fire.
 */
class Preferences private constructor(private val preferences: SharedPreferences) {

    companion object {

        /** Null until the Application has been created. */
        fun getInstance(): Preferences? {
            val app = AppNightClocks.getInstance() ?: return null
            return Preferences(app.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE))
        }

        fun getPreferencesName(): String = AppNightClocks.getInstance()!!.packageName
    }

    /**
     * The runtime type of the default picks the getter, so an Int default reads with getInt. A
     * stored value of another type makes SharedPreferences throw ClassCastException. Any other
     * default is read as a string.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(key: String, defaultValue: T): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(key, defaultValue)
        is Int -> preferences.getInt(key, defaultValue)
        is Long -> preferences.getLong(key, defaultValue)
        is Float -> preferences.getFloat(key, defaultValue)
        else -> preferences.getString(key, defaultValue.toString())
    } as T

    fun putValue(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk later, so readers see the new value
        // before the event is posted.
        editor.apply()
        org.greenrobot.eventbus.EventBus.getDefault().post(events.SettingChangeEvent())
    }

    fun clearAll() {
        preferences.edit().clear().apply()
    }
}
