/*
 * Checks the donate flow against a billing service the test binds in place of the store's.
 * AskedBilling records every purchase query and buy request in order. serve makes binds to the
 * store's billing component reach that object, and purchased reads the stored "purchase" flag. The
 * tests drive the app through launchMain and tapDrawer, then assert on the recorded requests, that
 * flag, the home banner ad's visibility and the drawer's row count. In the start-up test serve
 * runs before the activity is built, so the query made at start is recorded.
 */
package com.prilavex.nightclock.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.billing.UnpaidBillingService
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.donate.DonateFragment
import com.prilavex.nightclock.settings.BillingConstants
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The billing stand-in, answering unpaid, that notes what the app asks of it. */
class AskedBilling : UnpaidBillingService() {
    /**
     * Requests in call order, as "owned <type>" or "buy <sku>"; tests compare exact lists, so
     * order and repeats matter.
     */
    val asked = mutableListOf<String>()
    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, token: String?): android.os.Bundle {
        asked += "owned $type"
        return super.getPurchases(apiVersion, packageName, type, token)
    }
    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?): android.os.Bundle {
        asked += "buy $sku"
        return super.getBuyIntent(apiVersion, packageName, sku, type, payload)
    }
}

/**
 * Registers the given service for the store's billing component, so the app's bind gets this
 * object.
 */
fun serve(billing: UnpaidBillingService) = shadowOf(RuntimeEnvironment.getApplication())
    .setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "InAppBillingService"), billing)

/**
 * False when the flag was never stored; the !! fails the test if Preferences has no instance.
 */
fun purchased() = Preferences.getInstance()!!.getValue("purchase", false)

@RunWith(RobolectricTestRunner::class)
class DonateTest {

    @Test
    fun sixAmountsAskBillingAndNothingIsBought() {
        val activity = launchMain()
        val billing = AskedBilling()
        serve(billing)
        tapDrawer(activity, R.string.menu_donate)
        // The six donate cards, in the order their SKUs must appear among the recorded buy
        // requests.
        val cards = listOf(R.id.fragment_donate_twodoller, R.id.fragment_donate_fordoller, R.id.fragment_donate_sixdoller,
            R.id.fragment_donate_eightdoller, R.id.fragment_donate_tendoller, R.id.fragment_donate_rich)
        cards.forEach { activity.findViewById<View>(it).performClick(); TestSupport.idle() }
        // Only buy entries are compared, in tap order; with unpaid answers the flag must stay
        // unset and the banner ad visible.
        assertEquals(listOf(BillingConstants.twoDollarSku, BillingConstants.fourDollarSku, BillingConstants.sixDollarSku,
            BillingConstants.eightDollarSku, BillingConstants.tenDollarSku, BillingConstants.richSku).map { "buy $it" },
            billing.asked.filter { it.startsWith("buy") })
        assertFalse(purchased())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fr_home_bannerAdView).visibility)
    }

    @Test
    fun successfulPurchaseStoresItThanksAndRestartsWithoutAds() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_donate)
        // Found by the tag the drawer adds it under; the cast fails the test if a different
        // fragment has that tag.
        val donate = activity.supportFragmentManager.findFragmentByTag("DonateFragment") as DonateFragment
        // The result of a completed purchase: response code 0 and purchase JSON for the two-dollar
        // product, delivered under the billing request code.
        val result = Intent().putExtra(BillingConstants.responseCodeKey, 0)
            .putExtra(BillingConstants.purchaseDataKey, """{"productId":"donate_two_dollar","purchaseToken":"t1"}""")
        donate.onActivityResult(BillingConstants.requestCode, Activity.RESULT_OK, result)
        TestSupport.idle()
        assertTrue(purchased())
        // Confirming the thanks dialog is what restarts MainActivity.
        ShadowAlertDialog.getLatestDialog().findViewById<View>(R.id.dialog_thanks_tvOk).performClick()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)

        // A fresh launch reads the stored flag: no banner, and the drawer shows every entry of
        // array_menus.
        val again = launchMain()
        assertEquals(View.GONE, again.findViewById<View>(R.id.fr_home_bannerAdView).visibility)
        val menu = again.findViewById<RecyclerView>(R.id.main_activity_rv_menu)
        assertEquals(again.resources.getStringArray(R.array.array_menus).size, menu.adapter!!.itemCount)
    }

    @Test
    fun startAsksForOwnedPurchasesAndUnpaidChangesNothing() {
        val billing = AskedBilling()
        serve(billing)
        val app = RuntimeEnvironment.getApplication()
        // Built from the launcher intent after serve, so the only request made at start, an owned
        // in-app query, is recorded.
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        TestSupport.idle()
        assertEquals(listOf("owned inapp"), billing.asked)
        assertFalse(purchased())
        // Unpaid, the drawer has 8 rows; once purchased it shows the full array_menus length.
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.main_activity_rv_menu).adapter!!.itemCount)
    }
}
