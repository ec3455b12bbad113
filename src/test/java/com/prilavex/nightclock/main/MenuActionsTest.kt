/*
 * Tests the drawer's action entries and the promo image. Each action is triggered by tapDrawer or
 * a click, then the next started activity is read and its action, data or extras compared with
 * string resources. installApp registers an activity for an intent filter, so the paths taken when
 * a matching app exists can run. withRewardedAd swaps MainActivity's private rewardedAd field for
 * a NotedRewardedAd that records show and load calls.
 */
package com.prilavex.nightclock.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A rewarded ad that notes whether it was shown or asked to load. */
class NotedRewardedAd(private val loaded: Boolean) : RewardedVideoAd() {
    /**
     * Calls in order; isLoaded answers with the constructor flag and is not recorded.
     */
    val calls = mutableListOf<String>()
    override fun isLoaded() = loaded
    override fun show() { calls += "show" }
    override fun loadAd(adUnitId: String?, request: AdRequest?) { calls += "load" }
}

/** Installs an app whose activity handles [filter]. */
fun installApp(activity: ComponentName, filter: IntentFilter) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.addActivityIfNotPresent(activity)
    pm.addIntentFilterForActivity(activity, filter)
}

@RunWith(RobolectricTestRunner::class)
class MenuActionsTest {

    /**
     * Takes the next started activity off the queue, so each call consumes one; a null start fails
     * at the declared non-null return.
     */
    private fun started(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Reflection reaches the private field; renaming or retyping rewardedAd breaks this helper.
     */
    private fun withRewardedAd(activity: MainActivity, ad: RewardedVideoAd) =
        MainActivity::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.set(activity, ad)

    @Test
    fun supportShowsLoadedRewardedAdElseAsksForOne() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_support_to_developer)
        // With the ad made at launch, the support entry starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Unloaded, the ad is asked to load and not shown; loaded, it is shown and not reloaded.
        val notLoaded = NotedRewardedAd(false).also { withRewardedAd(activity, it) }
        tapDrawer(activity, R.string.menu_support_to_developer)
        assertEquals(listOf("load"), notLoaded.calls)
        val loaded = NotedRewardedAd(true).also { withRewardedAd(activity, it) }
        tapDrawer(activity, R.string.menu_support_to_developer)
        assertEquals(listOf("show"), loaded.calls)
    }

    @Test
    fun moreAppsContactAndShareOpenTheirIntents() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_moreapp)
        assertEquals(Uri.parse(activity.getString(R.string.developerAccount)), started(activity).data)

        tapDrawer(activity, R.string.menu_contactus)
        val chooser = started(activity)
        // With no mail app, contact us goes through a chooser wrapping the mail intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.contact_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(activity.getString(R.string.msg_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.msg_extra_body), mail.getStringExtra(Intent.EXTRA_TEXT))

        tapDrawer(activity, R.string.menu_share)
        val share = started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the rate URL with the package name appended.
        assertEquals(activity.getString(R.string.rateUrl) + activity.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun contactUsSendsMailWhenAMailAppIsThere() {
        val activity = launchMain()
        installApp(ComponentName("mail.app", "mail.app.Compose"), IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        tapDrawer(activity, R.string.menu_contactus)
        val mail = started(activity)
        // A mailto SENDTO handler makes contact us start the mail intent directly, with no
        // chooser.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(activity.getString(R.string.msg_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun secondDrawerTapWithinASecondIsIgnored() {
        val activity = launchMain()
        tapDrawer(activity, R.string.menu_moreapp)
        started(activity)
        // The earlier start was consumed above, so any start now would come from this too-early
        // tap.
        tapDrawer(activity, R.string.menu_moreapp, wait = false)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun promoImageOpensStoreElseWebPage() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.activity_main_iv_pushups).performClick()
        assertEquals(Uri.parse(activity.getString(R.string.marketurl) + activity.getString(R.string.analog)), started(activity).data)
        // From here an intent that no activity resolves fails to start, so the store link fails
        // and the rateUrl page opens through the installed https handler.
        shadowOf(activity.application).checkActivities(true)
        installApp(ComponentName("web.browser", "web.browser.View"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        activity.findViewById<View>(R.id.activity_main_iv_pushups).performClick()
        assertEquals(Uri.parse(activity.getString(R.string.rateUrl) + activity.getString(R.string.analog)), started(activity).data)
    }
}
