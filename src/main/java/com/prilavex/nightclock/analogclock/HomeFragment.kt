package com.prilavex.nightclock.analogclock

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.drawer.HomePagerAdapter
import com.prilavex.nightclock.service.AnalogClockFiveService
import com.prilavex.nightclock.service.AnalogClockForService
import com.prilavex.nightclock.service.AnalogClockOnesService
import com.prilavex.nightclock.service.AnalogClockSixService
import com.prilavex.nightclock.service.AnalogClockThreesService
import com.prilavex.nightclock.service.AnalogClockTwoService
import com.prilavex.nightclock.service.DigitalClockService
import com.prilavex.nightclock.settings.ConnectivityHelper
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.setting.SettingActivity
import me.relex.circleindicator.CircleIndicator

class HomeFragment : BaseFragment() {

    private var pagerAd: InterstitialAd? = null
    private var settingsAd: InterstitialAd? = null

    private val fr_home_bannerAdView get() = requireView().findViewById<AdView>(R.id.fr_home_bannerAdView)
    private val fragment_home_vp_main get() = requireView().findViewById<ViewPager>(R.id.fragment_home_vp_main)
    private val fragment_home_indicator get() = requireView().findViewById<CircleIndicator>(R.id.fragment_home_indicator)
    private val fragment_home_for_setwallpaper get() = requireView().findViewById<View>(R.id.fragment_home_for_setwallpaper)
    private val fragment_home_for_setting get() = requireView().findViewById<View>(R.id.fragment_home_for_setting)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, viewData: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun setupViews(view: View) {
        // The purchase flag defaults to false when unset. For purchased users no interstitial is
        // ever built, so pagerAd and settingsAd stay null; onClick relies on that.
        val purchase: Boolean = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean
        if (purchase) {
            fr_home_bannerAdView.visibility = View.GONE
        } else {
            // The banner is only requested when checkInternet passes. The interstitials below are
            // loaded either way.
            if (ConnectivityHelper.checkInternet(activity!!, false, false, false)) {
                fr_home_bannerAdView.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                fr_home_bannerAdView.loadAd(adRequest)
            } else {
                fr_home_bannerAdView.visibility = View.GONE
            }

            // Pager ad
            loadPagerInterstitial()
            // Settings ad
            loadSettingsInterstitial()
        }

        val vp = fragment_home_vp_main
        vp.setAdapter(HomePagerAdapter(AppNightClocks.getInstance()!!, childFragmentManager))

        val defaultIndicator = fragment_home_indicator
        defaultIndicator.setViewPager(vp)

        fragment_home_for_setwallpaper.setOnClickListener(this)
        fragment_home_for_setting.setOnClickListener(this)
    }

    private fun loadPagerInterstitial() {
        try {
            val id = resources.getString(R.string.interstitialid)

            pagerAd = InterstitialAd(AppNightClocks.getInstance())
            pagerAd!!.setAdUnitId(id)
            // Create ad request.
            val adRequestFullScreen = AdRequest.Builder().build()
            pagerAd!!.loadAd(adRequestFullScreen)

            pagerAd!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // A failed load builds a new ad object and request, but only while the fragment is added.
                    if (isAdded) {
                        loadPagerInterstitial()
                    }
                }

                override fun onAdClosed() {
                    if (isAdded) {
                        // Apply the wallpaper of the current page once the ad is dismissed, then reload the ad
                        setWalpaperSercive(fragment_home_vp_main.currentItem)
                        // pagerAd is replaced with a newly loaded ad, so the next tap can show an
                        // ad again.
                        loadPagerInterstitial()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun loadSettingsInterstitial() {
        try {
            val id = resources.getString(R.string.interstitialid)

            settingsAd = InterstitialAd(AppNightClocks.getInstance())
            settingsAd!!.setAdUnitId(id)
            val adRequestFullScreen = AdRequest.Builder().build()
            settingsAd!!.loadAd(adRequestFullScreen)

            settingsAd!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (isAdded) {
                        loadSettingsInterstitial()
                    }
                }

                override fun onAdClosed() {
                    if (isAdded) {
                        // This finishes the settings tap that was held back to show the ad, then
                        // loads a replacement ad.
                        startActivity(Intent(AppNightClocks.getInstance(), SettingActivity::class.java))
                        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        loadSettingsInterstitial()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // postion is a pager index. Pages 0–6 map, in order, to the seven clock services. Any other
    // value opens the wallpaper intent with no component preselected.
    private fun setWalpaperSercive(postion: Int) {
        try {
            val intent = Intent(getString(R.string.intentMainAction))
            val manager = AppNightClocks.getInstance()!!.packageManager
            // The preferred intent is used only if some activity resolves it. Otherwise the
            // generic live wallpaper action is tried, and if that also fails to resolve, an error
            // toast is shown.
            if (intent.resolveActivity(manager) != null) {
                val action: String
                val compinent: ComponentName
                if (postion == 0) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockOnesService::class.java)
                } else if (postion == 1) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockTwoService::class.java)
                } else if (postion == 2) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), DigitalClockService::class.java)
                } else if (postion == 3) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockThreesService::class.java)
                } else if (postion == 4) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockForService::class.java)
                } else if (postion == 5) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockFiveService::class.java)
                } else if (postion == 6) {
                    action = getString(R.string.intentActionCompinent)
                    compinent = ComponentName(AppNightClocks.getInstance(), AnalogClockSixService::class.java)
                } else {
                    startActivity(intent)
                    return
                }
                // The extra's key comes from a string resource and its value is the service
                // ComponentName, so the picker opens on that clock.
                intent.putExtra(action, compinent)
                startActivity(intent)
            } else {
                val intentLive = Intent()
                intentLive.action = getString(R.string.intentLiveWallpaper)
                val liveCheck = AppNightClocks.getInstance()!!.packageManager
                if (intentLive.resolveActivity(liveCheck) != null) {
                    startActivity(intentLive)
                } else {
                    Toast.makeText(AppNightClocks.getInstance(), getString(R.string.wallpaperSetActionError), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any exception here, such as a failed startActivity, gives the user the same toast as
            // the unresolved case.
            e.printStackTrace()
            Toast.makeText(AppNightClocks.getInstance(), getString(R.string.wallpaperSetActionError), Toast.LENGTH_SHORT).show()
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The title is restored only when isHidden is false. If the host is not MainActivity, the cast
        // throws and the error is only logged.
        if (!isHidden) {
            try {
                (activity as MainActivity).showTitle(R.string.app_name, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            fragment_home_for_setwallpaper -> try {
                val purchase = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean
                val position: Int
                if (purchase) {
                    // The page is read at tap time. A purchased user goes straight to the picker
                    // with no ad.
                    position = fragment_home_vp_main.currentItem
                } else {
                    // When an interstitial is present and isLoaded() holds, the ad is shown and the tap
                    // ends here. The wallpaper step then runs from pagerAd's onAdClosed() callback. Without
                    // the return, the ad and the wallpaper picker would both open.
                    if (pagerAd != null && pagerAd!!.isLoaded()) {
                        pagerAd!!.show()
                        return
                    }

                    position = fragment_home_vp_main.currentItem
                }

                setWalpaperSercive(position)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            fragment_home_for_setting -> try {
                val purchase = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean
                if (purchase) {
                    startActivity(Intent(AppNightClocks.getInstance(), SettingActivity::class.java))
                    activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                } else {
                    // Same deferral as the wallpaper button: if the ad is shown, SettingActivity
                    // is opened from settingsAd's onAdClosed() callback instead of here.
                    if (settingsAd != null && settingsAd!!.isLoaded()) {
                        settingsAd!!.show()
                        return
                    }

                    startActivity(Intent(AppNightClocks.getInstance(), SettingActivity::class.java))
                    activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
