/*
 * Presents a donation screen whose cards each start an in-app purchase through the store's billing
 * service and keeps the outcome as a boolean purchase flag in Preferences. setupViews binds the
 * service, and once it connects the owned purchases are queried, unless the flag is already true.
 * A card click runs through onClick into startPurchase, which asks the service for a buy intent
 * and launches it. The store's answer comes back through onActivityResult, which sets the flag and
 * shows a thank-you dialog. All billing calls share billingService, which stays null until the
 * connection callback has run.
 */
package com.prilavex.nightclock.donate

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.android.vending.billing.IInAppBillingService
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.settings.BillingConstants
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.CustomTextview
import org.json.JSONException
import org.json.JSONObject

class DonateFragment : BaseFragment() {

    /**
     * Holds the binder proxy between onServiceConnected and onServiceDisconnected; callers
     * dereference it with !!, so a purchase attempted before the connection arrives throws and is
     * handled by startPurchase's catch.
     */
    private var billingService: IInAppBillingService? = null

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            // A stored true skips the query, so once the flag is set it is never rechecked against
            // the store here; a false or absent flag, which defaults to false, triggers a fresh
            // lookup.
            if (!(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean)) {
                queryOwnedPurchases()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_donate, container, false)
    }

    /**
     * Only results carrying BillingConstants.requestCode and a non-null Intent are handled;
     * success is judged by resultCode alone, and the flag is set only after the purchase JSON
     * parses and has both the product id and purchase token fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BillingConstants.requestCode && data != null) {
            val responseCode = data.getIntExtra(BillingConstants.responseCodeKey, 0)
            val purchaseDataJson = data.getStringExtra(BillingConstants.purchaseDataKey)
            val signature = data.getStringExtra(BillingConstants.dataSignatureKey)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val data = JSONObject(purchaseDataJson)
                    val sku = data.getString(BillingConstants.productIdKey)
                    val transaction_id = data.getString(BillingConstants.purchaseTokenKey)
                    Log.e("MainActivity", "You have bought the $data. Excellent choice,adventurer!")
                    Log.e("MainActivity", "You have bought the $transaction_id. Excellent choice,adventurer!")
                    Preferences.getInstance()!!.putValue(getString(R.string.prefKeyPurchase), true)
                    showThankYouDialog()
                } catch (e: JSONException) {
                    Log.e("MainActivity Error", "Failed to parse purchase data.")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a non-cancelable, untitled dialog whose only way out is the OK button; it needs the
     * fragment to be attached, since activity is dereferenced with !!.
     */
    fun showThankYouDialog() {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val dialoglayout = inflater.inflate(R.layout.dialog_thankyou, null)

        builder.setView(dialoglayout)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window's current attributes are copied first so that only width and height change,
        // giving a dialog as wide as the screen and as tall as its content.
        val params = WindowManager.LayoutParams()
        val window = dialog.window
        if (window != null) {
            params.copyFrom(dialog.window!!.attributes)
        }

        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (window != null) {
            dialog.window!!.attributes = params
        }
        // A transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCancelable(false)
        val okButton = dialoglayout.findViewById<CustomTextview>(R.id.dialog_thanks_tvOk)

        okButton.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity,  MainActivity::class.java)
            // These flags clear the existing activities so the app restarts at MainActivity rather
            // than returning to the donate screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        dialog.show()
    }

    /**
     * All six cards route clicks to this fragment's onClick; the service is bound again on every
     * call to setupViews.
     */
    override fun setupViews(view: View) {
        (activity as MainActivity).showTitle(R.string.label_donate, true)
        view.findViewById<CardView>(R.id.fragment_donate_twodoller).setOnClickListener(this)
        view.findViewById<CardView>(R.id.fragment_donate_fordoller).setOnClickListener(this)
        view.findViewById<CardView>(R.id.fragment_donate_sixdoller).setOnClickListener(this)
        view.findViewById<CardView>(R.id.fragment_donate_eightdoller).setOnClickListener(this)
        view.findViewById<CardView>(R.id.fragment_donate_tendoller).setOnClickListener(this)
        view.findViewById<CardView>(R.id.fragment_donate_rich).setOnClickListener(this)

        bindBillingService()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Always passes true, so the test-SKU branch of startPurchase is reached only by other
        // callers.
        startPurchase(true, view)
    }

    /**
     * Identifies the SKU by comparing the clicked view with each card looked up in the fragment's
     * view, then requests a buy intent at API version 3 with the package name as developer
     * payload. A view matching no card leaves buyIntentBundle null, and the !! then throws into
     * the catch.
     */
    private fun startPurchase(normalPurchase: Boolean, v: View) {
        try {
            val pendingIntent: PendingIntent?
            if (normalPurchase) {
                var buyIntentBundle: Bundle? = null
                if (v == view!!.findViewById<CardView>(R.id.fragment_donate_twodoller)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.twoDollarSku, BillingConstants.inappType, activity!!.packageName)
                } else if (v == view!!.findViewById<CardView>(R.id.fragment_donate_fordoller)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.fourDollarSku, BillingConstants.inappType, activity!!.packageName)
                } else if (v == view!!.findViewById<CardView>(R.id.fragment_donate_sixdoller)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.sixDollarSku, BillingConstants.inappType, activity!!.packageName)
                } else if (v == view!!.findViewById<CardView>(R.id.fragment_donate_eightdoller)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.eightDollarSku, BillingConstants.inappType, activity!!.packageName)
                } else if (v == view!!.findViewById<CardView>(R.id.fragment_donate_tendoller)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.tenDollarSku, BillingConstants.inappType, activity!!.packageName)
                } else if (v == view!!.findViewById<CardView>(R.id.fragment_donate_rich)) {

                    buyIntentBundle = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.richSku, BillingConstants.inappType, activity!!.packageName)
                }
                pendingIntent = buyIntentBundle!!.getParcelable(BillingConstants.buyIntentKey)
            } else {

                pendingIntent = billingService!!.getBuyIntent(3, activity!!.packageName, BillingConstants.testPurchasedSku, BillingConstants.inappType, activity!!.packageName).getParcelable(BillingConstants.buyIntentKey)
            }

            // The request code passed here is what lets onActivityResult recognise the store's
            // reply; the empty Intent and zero flags add nothing to the launch.
            startIntentSenderForResult(pendingIntent!!.intentSender, BillingConstants.requestCode, Intent(), 0, 0, 0, null)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as billingService still being null, triggers a new bind so a later
            // click can succeed.
            bindBillingService()
        }

    }

    /**
     * Setting the package makes the intent explicit, so it resolves only to the store's billing
     * service; BIND_AUTO_CREATE starts that service if it is not running.
     */
    private fun bindBillingService() {
        val purchaseIntent = Intent(BillingConstants.billingServiceAction)
        purchaseIntent.`package` = BillingConstants.vendingPackage
        activity!!.bindService(purchaseIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Returns true and stores true when at least one in-app item is owned, and stores false when
     * the owned list is empty. A nonzero response code or any exception returns false without
     * touching the flag. The continuation token is only logged, so only the first page of results
     * is considered.
     */
    private fun queryOwnedPurchases(): Boolean {
        try {
            val ownedItems = billingService!!.getPurchases(BillingConstants.apiVersion, activity!!.packageName,
                    BillingConstants.inappType, null)

            val response = ownedItems.getInt(BillingConstants.responseCodeKey)
            // Zero is the billing API's OK response code.
            if (response == 0) {
                val ownedSkus = ownedItems.getStringArrayList(BillingConstants.purchaseItemListKey)
                val purchaseDataList = ownedItems.getStringArrayList(BillingConstants.purchaseDataListKey)
                val signatureList = ownedItems.getStringArrayList(BillingConstants.dataSignatureListKey)
                val continuationToken = ownedItems.getString(BillingConstants.continuationTokenKey)

                // The !! on the next line throws if the list is absent whether or not assertions
                // are enabled, and the surrounding catch turns that into a false result.
                assert(purchaseDataList != null)
                if (purchaseDataList!!.size <= 0) {
                    Preferences.getInstance()!!.putValue(getString(R.string.prefKeyPurchase), false)
                    return false
                } else if (purchaseDataList.size > 0) {
                    // Only the first owned item is read
                    val pDataString = purchaseDataList[0]
                    val signature = signatureList!![0]
                    Log.e("Item", "$pDataString---$signature---" + ownedSkus!![0] + "----" + continuationToken)
                    Preferences.getInstance()!!.putValue(getString(R.string.prefKeyPurchase), true)
                    return true
                }
            }

        } catch (e: Exception) {
            Log.e("Errorget", e.message)
        }

        return false
    }

    /**
     * Unbinds only while billingService is non-null, that is, after a connection has arrived; any
     * error from unbinding is printed and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (billingService != null) {
                activity!!.unbindService(serviceConnection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
