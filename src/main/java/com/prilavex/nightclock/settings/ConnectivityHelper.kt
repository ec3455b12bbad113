/*
 * Checks whether the device has an active network and, when it has none, can tell the user by a
 * toast or an alert dialog. checkInternet returns true only for a network that is connected or
 * connecting; otherwise it returns false after any message. The dialog offers either a Settings
 * button plus Cancel, or a single OK button, and the nested listeners handle those buttons.
 */
package com.prilavex.nightclock.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import android.widget.Toast
import com.prilavex.nightclock.R

class ConnectivityHelper {

    companion object {

        fun checkInternet(
                mContext: Activity,
                showMessage: Boolean,
                useToast: Boolean,
                showSettings: Boolean
        ): Boolean {
            val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // A network that is still connecting counts as online; no active network at all gives
            // false.
            val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
            if (isConnected) {
                return true
            } else if (showMessage) {
                if (useToast) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.check_your_internet),
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val ad = AlertDialog.Builder(mContext)
                    ad.setTitle(mContext.getString(R.string.app_name))
                    // Not cancelable, so Back or a tap outside won't close it; only a button does.
                    ad.setCancelable(false)
                    ad.setMessage(mContext.getString(R.string.check_your_internet))
                    if (showSettings) {
                        ad.setPositiveButton(
                                mContext.getString(R.string.action_settings),
                                SettingsClickListener(mContext)
                        )
                        ad.setNegativeButton(
                                mContext.getString(R.string.alert_cancel), CancelDismissListener
                        )
                    } else {
                        ad.setNeutralButton(
                                mContext.getString(R.string.alert_ok), OkDismissListener
                        )
                    }
                    ad.show()
                }
            }
            // Reached on every offline path, whether or not a message was shown.
            return false
        }


        class SettingsClickListener(private val activity: Activity) :
                DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // Opens the top-level system Settings screen, not a network-specific page.
                val intent = Intent(Settings.ACTION_SETTINGS)
                activity.startActivity(intent)
            }

        }

        object CancelDismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

        }

        object OkDismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

        }
    }
}
