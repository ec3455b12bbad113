/*
 * Reads the language index from Preferences and shifts each ASCII digit by that script's zero.
 */
package com.prilavex.nightclock.settings

import android.content.Context
import com.prilavex.nightclock.R

/**
 * Writes ASCII digits in the digits of the chosen app language (prefKeyAppLanguage, in the order
 * of BaseActivity: en, ar, bn, gu, hi, pa). Other characters are kept.
 */
object DigitLocalizer {

    private val zeroDigits = charArrayOf('0', '\u0660', '\u09E6', '\u0AE6', '\u0966', '\u0A66')

    @JvmStatic
    fun localize(context: Context, text: String): String {
        val language = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyAppLanguage), 0) as Int
        // An index outside the table falls back to '0', and index 0 is '0' too, so both cases
        // return text unchanged.
        val zero = zeroDigits.getOrElse(language) { '0' }
        if (zero == '0') return text
        val result = StringBuilder(text.length)
        for (ch in text) {
            // With index 1, '7' becomes zeroDigits[1] + 7.
            result.append(if (ch in '0'..'9') zero + (ch - '0') else ch)
        }
        return result.toString()
    }
}
