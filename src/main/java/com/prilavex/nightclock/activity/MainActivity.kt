/*
 * Hosts the app's single-activity shell: a toolbar with a navigation drawer whose menu opens
 * fragments, external intents, a language dialog or a rewarded video ad, with the home clock
 * fragment added first. onCreate bumps a launch counter in Preferences, then calls applyLocale,
 * which builds the toolbar, drawer toggle, menu list, gesture detector and rewarded ad, and binds
 * the billing service unless a purchase flag is already stored. When the service connects,
 * queryPurchases may set that flag and rebuild the drawer adapter. Every touch goes through
 * dispatchTouchEvent to the gesture detector, so a double tap can speak the time. Fragments call
 * showTitle to set the toolbar text and switch between drawer and up navigation.
 */
package com.prilavex.nightclock.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.speech.tts.TextToSpeech
import androidx.fragment.app.Fragment
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.android.vending.billing.IInAppBillingService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.analogclock.HomeFragment
import com.prilavex.nightclock.base.BaseActivity
import com.prilavex.nightclock.donate.DonateFragment
import com.prilavex.nightclock.drawer.DrawerMenuAdapter
import com.prilavex.nightclock.feedback.FeedbackFragment
import com.prilavex.nightclock.settings.BillingConstants
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.widget.CustomTextview

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainActivity : BaseActivity(), RewardedVideoAdListener, DrawerMenuAdapter.SelectedItemListener {
	
	/**
	 * Set in applyLocale and read with !! in dispatchTouchEvent, so applyLocale must run before
	 * touch events arrive.
	 */
	private var gestureDetector: GestureDetectorCompat? = null
	private var menuView: RecyclerView? = null
	private var drawerToggle: ActionBarDrawerToggle? = null
	/**
	 * Set when the billing connection comes up and cleared on disconnect; onDestroy unbinds only
	 * while it is non-null.
	 */
	private var billingService: IInAppBillingService? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		
		// Counts launches: the stored value, 0 when absent, goes up by one on each creation, so 4
		// becomes 5.
		val rateCounter = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyRate), 0) as Int
		Preferences.getInstance()!!.putValue(getString(R.string.prefKeyRate), rateCounter + 1)
		// Runs after setContentView because it looks up the toolbar, drawer and menu views from
		// that layout.
		applyLocale()
	}
	
	/**
	 * Tracks whether the up listener is installed, so repeated showTitle calls with showUp true
	 * attach it only once; it is cleared when drawer mode returns.
	 */
	private var upNavigationSet = false
	
	/**
	 * Switches the toolbar between up navigation with the drawer locked closed, and the drawer
	 * indicator with the drawer swipeable again. It needs drawerToggle and the action bar that
	 * applyLocale sets up.
	 */
	private fun setBackNavigation(showUp: Boolean) {
		if (showUp) {
			findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED
			)
			// With the indicator off, the toggle passes toolbar navigation clicks to its click
			// listener, which here routes the up arrow to onBackPressed.
			drawerToggle!!.isDrawerIndicatorEnabled = false
			supportActionBar!!.setDisplayHomeAsUpEnabled(true)
			if (!upNavigationSet) {
				drawerToggle!!.setToolbarNavigationClickListener(View.OnClickListener { v: View? ->
					onBackPressed()
				})
				upNavigationSet = true
			}
		} else {
			findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
				DrawerLayout.LOCK_MODE_UNLOCKED
			)
			supportActionBar!!.setDisplayHomeAsUpEnabled(false)
			drawerToggle!!.isDrawerIndicatorEnabled = true
			// Dropping the listener lets the next switch to up mode install it again.
			drawerToggle!!.setToolbarNavigationClickListener(null)
			upNavigationSet = false
		}
	}
	
	override fun onClick(v: View) {
		super.onClick(v)
		// Matched by view identity; applyLocale attaches this activity as listener only to that
		// image, and other views reach only the base handler.
		if (v == findViewById<View>(R.id.activity_main_iv_pushups)) {
			// Tries the market URL first; if no activity can handle it, the
			// ActivityNotFoundException falls back to the rate URL with the same suffix.
			try {
				startActivity(
					Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.marketurl) + getString(R.string.analog))
					)
				)
			} catch (e: ActivityNotFoundException) {
				startActivity(
					Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.rateUrl) + getString(R.string.analog))
					)
				)
			}
		}
	}
	
	/**
	 * Dispatches a drawer pick by comparing the item label, ignoring case, with the menu string
	 * resources; a label matching none does nothing beyond closing the drawer.
	 */
	override fun onItemSelected(selectedItemName: String) {
		// The base class check can veto the pick before the drawer is touched.
		if (!isClickAllowed()) return
		if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(
			R.id.drawer_layout
		).closeDrawer(
			GravityCompat.START
		)
		var prevFragment: Fragment
		val destFragment: Fragment
		// Donate and feedback pass a new fragment and the one now in the content container to
		// replaceFragment.
		if (selectedItemName.equals(getString(R.string.menu_donate), ignoreCase = true)) {
			prevFragment = supportFragmentManager.findFragmentById(R.id.main_activity_content_main)
			destFragment = DonateFragment()
			replaceFragment(destFragment, prevFragment)
		} else if (selectedItemName.equals(
				getString(R.string.menu_support_to_developer),
				ignoreCase = true
			)
		) {
			// Shows the ad if one is loaded; otherwise this tap only starts a load and nothing is
			// shown.
			showRewardedAd()
		} else if (selectedItemName.equals(getString(R.string.menu_moreapp), ignoreCase = true)) {
			try {
				startActivity(
					Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.developerAccount))
					)
				)
			} catch (e: ActivityNotFoundException) {
				e.printStackTrace()
			}
		} else if (selectedItemName.equals(getString(R.string.menu_feedback), ignoreCase = true)) {
			prevFragment = supportFragmentManager.findFragmentById(R.id.main_activity_content_main)
			destFragment = FeedbackFragment()
			replaceFragment(destFragment, prevFragment)
		} else if (selectedItemName.equals(getString(R.string.menu_contactus), ignoreCase = true)) {
			sendEmail()
		} else if (selectedItemName.equals(getString(R.string.menu_share), ignoreCase = true)) {
			
			shareApp()
		} else if (selectedItemName.equals(
				getString(R.string.menu_language),
				ignoreCase = true
			)
		) {
			UiHelper.showLanguageDialog(this)
		}
	}
	
	/**
	 * Takes a string resource id; showUp true puts the toolbar into up navigation with the drawer
	 * locked.
	 */
	fun showTitle(id: Int, showUp: Boolean) {
		findViewById<CustomTextview>(R.id.main_activity_tv_actionbar_title).setText(getString(id))
		setBackNavigation(showUp)
	}
	
	/**
	 * Builds the UI on the inflated layout and adds HomeFragment; each call creates a new toggle,
	 * adapter, gesture detector and ad listener, and adds another home fragment.
	 */
	fun applyLocale() {
		setSupportActionBar(findViewById(R.id.toolbarMainActivity))
		drawerToggle = ActionBarDrawerToggle(
			this,
			findViewById<DrawerLayout>(R.id.drawer_layout),
			findViewById<Toolbar>(R.id.toolbarMainActivity),
			R.string.navigation_drawer_open,
			R.string.navigation_drawer_close
		)
		// The toggle listens to the drawer so its indicator follows drawer slides; syncState then
		// matches it to the current open state.
		findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(drawerToggle)
		drawerToggle!!.syncState()
		menuView = findViewById<RecyclerView>(R.id.main_activity_rv_menu)
		findViewById<RecyclerView>(R.id.main_activity_rv_menu).setHasFixedSize(true)
		val layoutManager = LinearLayoutManager(this)
		layoutManager.orientation = LinearLayoutManager.VERTICAL
		findViewById<RecyclerView>(R.id.main_activity_rv_menu).setLayoutManager(layoutManager)
		val adapter = DrawerMenuAdapter(this, this)
		findViewById<RecyclerView>(R.id.main_activity_rv_menu).setAdapter(adapter)
		findViewById<ImageView>(R.id.activity_main_iv_pushups).setOnClickListener(this)

		val purchaseEnabled = Preferences.getInstance()!!.getValue(
			getString(R.string.prefKeyPurchase),
			false
		) as Boolean
		// Billing is bound only while no purchase is recorded; once the flag is stored, later
		// launches skip the service.
		if (!purchaseEnabled) bindBillingService()
		
		gestureDetector = GestureDetectorCompat(this, gestureListener)
		// The double-tap listener is set separately; GestureListener returns false for every
		// gesture.
		gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
		
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this)
		rewardedAd!!.setRewardedVideoAdListener(this)
		// The listener is registered before loading so load and close callbacks reach this
		// activity.
		loadRewardedAd()
		
		addFragment(HomeFragment())
		
	}
	
	/**
	 * Prefers ACTION_SENDTO with the mailto URI so only mail apps answer; if nothing resolves it,
	 * a text/plain ACTION_SEND chooser carries the same address, subject and body. Any failure is
	 * logged and swallowed.
	 */
	private fun sendEmail() {
		try {
			var send = Intent(Intent.ACTION_SENDTO)
			send.data = Uri.parse(getString(R.string.mailto))
			send.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject))
			send.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body))
			if (send.resolveActivity(packageManager) == null) {
				send = Intent(Intent.ACTION_SEND)
				send.type = "text/plain"
				send.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject))
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body))
				send = Intent.createChooser(
					send,
					getString(R.string.send_email)
				)
			}
			startActivity(send)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	// Restores an already owned in-app purchase and refreshes the drawer menu
	@SuppressLint("RestrictedApi")
	private fun queryPurchases(): Boolean {
		var flag = false
		// Gives true only when an owned item is found and recorded; a non-zero response, an empty
		// list or any exception, including an unset service, gives false.
		try {
			val ownedItems = billingService!!.getPurchases(
				BillingConstants.apiVersion,
				this.packageName,
				BillingConstants.inappType,
				null
			)
			val response = ownedItems.getInt(BillingConstants.responseCodeKey)
			// Response 0 is the billing success code; only then are the owned lists read.
			if (response == 0) {
				val ownedSkus =
					ownedItems.getStringArrayList(BillingConstants.purchaseItemListKey)
				val purchaseDataList =
					ownedItems.getStringArrayList(BillingConstants.purchaseDataListKey)
				val signatureList =
					ownedItems.getStringArrayList(BillingConstants.dataSignatureListKey)
				val continuationToken = ownedItems.getString(BillingConstants.continuationTokenKey)
				assert(purchaseDataList != null)
				// Only the first owned item is read, and any owned item counts as the purchase.
				if (purchaseDataList!!.size > 0 && purchaseDataList.size > 0) {
					val purchaseData = purchaseDataList[0]
					val signature = signatureList!![0]
					val sku = ownedSkus!![0]
					Log.e("Item", "$purchaseData---$signature---$sku----$continuationToken")
					Preferences.getInstance()!!.putValue(getString(R.string.prefKeyPurchase), true)
					// The menu list is cleared and given a new adapter so the drawer is rebuilt
					// after the flag changes.
					menuView!!.removeAllViews()
					menuView!!.adapter = DrawerMenuAdapter(this, this)
					return true
				}
			}
			return false
		} catch (ignore: Exception) {
		}
		
		return flag
	}
	
	private fun shareApp() {
		try {
			val share = Intent(Intent.ACTION_SEND)
			share.type = "text/plain"
			// The shared text is the rate URL followed by this package name.
			val appLink = getString(R.string.rateUrl) + packageName
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
			share.putExtra(Intent.EXTRA_TEXT, appLink)
			startActivity(
				Intent.createChooser(
					share,
					getString(R.string.sharevia)
				)
			)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	/**
	 * Binds by action and package; the result arrives later through billingConnection.
	 */
	private fun bindBillingService() {
		val intent = Intent(BillingConstants.billingServiceAction)
		intent.setPackage(BillingConstants.vendingPackage)
		bindService(intent, billingConnection, Context.BIND_AUTO_CREATE)
	}
	
	private var billingConnection: ServiceConnection = object : ServiceConnection {
		// Checks the stored flag again on connect and queries purchases only while none is
		// recorded.
		override fun onServiceConnected(name: ComponentName, service: IBinder) {
			billingService = IInAppBillingService.Stub.asInterface(service)
			val purchase = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean
			if (!purchase) {
				queryPurchases()
			}
			
		}
		
		override fun onServiceDisconnected(name: ComponentName) {
			billingService = null
		}
	}
	
	/**
	 * Unbinds only while connected, since onServiceDisconnected nulls billingService; exceptions
	 * from unbinding are logged.
	 */
	override fun onDestroy() {
		super.onDestroy()
		try {
			if (billingService != null) {
				unbindService(billingConnection)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		
	}
	
	
	/**
	 * Rewards and the other ad callbacks take no action.
	 */
	override fun onRewarded(reward: RewardItem) {}
	
	/**
	 * Reloads after closing so the next support pick can show an ad at once.
	 */
	override fun onRewardedVideoAdClosed() {
		loadRewardedAd()
	}
	
	override fun onRewardedVideoAdLoaded() {}
	
	override fun onRewardedVideoAdOpened() {}
	
	override fun onRewardedVideoStarted() {}
	
	override fun onRewardedVideoAdLeftApplication() {}
	
	override fun onRewardedVideoCompleted() {}
	
	override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}
	
	/**
	 * Back first closes an open drawer; only with the drawer closed does the default back handling
	 * run.
	 */
	override fun onBackPressed() {
		if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(
			R.id.drawer_layout
		).closeDrawer(
			GravityCompat.START
		) else super.onBackPressed()
	}
	
	override fun onResume() {
		super.onResume()
		// The ad follows the activity's resume and pause; both calls need rewardedAd from
		// applyLocale.
		rewardedAd!!.resume(this)
	}
	
	override fun onPause() {
		super.onPause()
		rewardedAd!!.pause(this)
	}
	
	/**
	 * Only onDoubleTapEvent acts, and every handler returns false, so no event is consumed here.
	 */
	private val doubleTapListener: GestureDetector.OnDoubleTapListener = object : GestureDetector.OnDoubleTapListener {
		override fun onDoubleTap(e: MotionEvent): Boolean {
			return false
		}
		
		// Speaks the current time, on the up of the second tap, when speech is enabled and the home
		// screen is shown
		override fun onDoubleTapEvent(e: MotionEvent): Boolean {
			var speech = 
				Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak), true) as Boolean
			// Filtering on ACTION_UP keeps the down and move events of the second tap from
			// speaking again.
			if (speech && e.actionMasked == MotionEvent.ACTION_UP) {
				val fragment = supportFragmentManager.findFragmentById(R.id.main_activity_content_main)
				if (fragment != null && fragment is HomeFragment) {
					val is12Hr =
						Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr), true) as Boolean
					val currentTime = Calendar.getInstance().time
					// In 12-hour mode 21:05 is formatted as 09:05 PM, otherwise as 21:05; the US
					// locale fixes the AM/PM text and the digits.
					val f: DateFormat = if (is12Hr) SimpleDateFormat(
						"hh:mm a",
						Locale.US
					) else SimpleDateFormat("HH:mm", Locale.US)
					val strCurrentTime = f.format(currentTime)
					// QUEUE_FLUSH drops speech still playing, so quick repeated double taps do not
					// pile up.
					AppNightClocks.getInstance()!!.getSpeechEngine()!!.speak(strCurrentTime, TextToSpeech.QUEUE_FLUSH, null)
					Log.e("Time", "" + strCurrentTime)
				}
			}
			return false
		}
		
		override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
			return false
		}
	}
	
	override fun dispatchTouchEvent(event: MotionEvent): Boolean {
		// The detector sees every touch before the views do; its result is ignored, so normal
		// dispatch is unchanged.
		gestureDetector!!.onTouchEvent(event)
		return super.dispatchTouchEvent(event)
	}
	
	private fun showRewardedAd() {
		// isLoaded decides between showing now and starting a load.
		if (rewardedAd!!.isLoaded()) {
			rewardedAd!!.show()
		} else {
			loadRewardedAd()
		}
	}
	
	private fun loadRewardedAd() {
		// Requests an ad for the rewarded unit id only when none is loaded yet.
		if (!rewardedAd!!.isLoaded())
			rewardedAd!!.loadAd(
				resources.getString(R.string.rewardedid),
				AdRequest.Builder().build()
			)
	}
	
	
	/**
	 * Initialized at construction, before onCreate, so applyLocale can hand it to the detector.
	 */
	private val gestureListener = GestureListener()
	private var rewardedAd: RewardedVideoAd? = null
	
	/**
	 * Supplies the gesture listener that GestureDetectorCompat requires; every method does nothing
	 * and returns false, so only the double-tap listener has an effect.
	 */
	private class GestureListener : GestureDetector.OnGestureListener {
		override fun onDown(e: MotionEvent): Boolean {
			return false
		}
		
		override fun onShowPress(e: MotionEvent) {
		
		}
		
		override fun onSingleTapUp(e: MotionEvent): Boolean {
			return false
		}
		
		override fun onScroll(
			e1: MotionEvent, e2: MotionEvent, distanceX: Float,
			distanceY: Float
		): Boolean {
			return false
		}
		
		override fun onLongPress(e: MotionEvent) {}
		override fun onFling(
			e1: MotionEvent, e2: MotionEvent, velocityX: Float,
			velocityY: Float
		): Boolean {
			return false
		}
	}
}
