/*
 * Click listener that only dismisses its dialog; serves the exit dialog's No button.
 */
package com.prilavex.nightclock.base

import androidx.appcompat.app.AlertDialog
import android.view.View

class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
