/*
 * Groups what the configuration screens ask about: building CommonRepository creates an AdManager,
 * which starts loading an interstitial at once, and a Purchase reader.
 */
package repository

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences

/** What the widget configuration screens ask about ads and the purchase. */
class CommonRepository(context: Context) {
    @JvmField val adManager = AdManager(context)
    @JvmField val purchase = Purchase(context)
}

/** An interstitial ad, loaded from the start. */
class AdManager(context: Context) {
    val interstitial = InterstitialAd(context).apply {
        // The ad unit id is set before loadAd, which needs it.
        setAdUnitId(context.getString(R.string.interstitialid))
        loadAd(AdRequest.Builder().build())
    }

    /** Whether an ad is loaded and can be shown. */
    fun shouldShowAd() = interstitial.isLoaded()
}

/** The purchase flag the billing flow stores (prefKeyPurchase). */
class Purchase(private val context: Context) {
    /**
     * Read on every call and false when nothing is stored; !! throws if there is no Preferences
     * instance.
     */
    fun isPurchased(): Boolean = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyPurchase), false)
}
