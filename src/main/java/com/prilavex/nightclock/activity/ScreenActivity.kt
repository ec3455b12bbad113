/*
 * Shows a full-screen night clock above the lock screen and closes it on certain swipes or an
 * EventBus event. onCreate sets up the window, reads prefs, and allocates two square bitmaps
 * through initBitmaps. It then wires the gestures and the shimmer label, draws a first frame, and
 * subscribes a one-second RxJava interval whose values pass through TickMapper and reach
 * TickObserver on the main thread. drawClock and drawDefaultClock share one pipeline: re-render
 * the background into clockBitmap when the minute changes, erase frameBitmap, composite the
 * background and optional hands onto it through canvas, and hand frameBitmap to the screenClock
 * view. lastMinute, the bitmaps and canvas persist across ticks, while onDestroy cancels the
 * shimmer, disposes any stored subscription and unregisters from EventBus.
 */
package com.prilavex.nightclock.activity

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import app.clock.core.prefs.Prefs

import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.widget.ShimmerTextView
import com.romainpiel.shimmer.Shimmer

import core.night.clock.events.ScreenEvent
import core.night.clock.renderers.AngledClock
import core.night.clock.renderers.AnalogClock
import core.night.clock.renderers.BasicClock
import core.night.clock.renderers.ChandelierClock
import core.night.clock.renderers.CircleClock
import core.night.clock.renderers.DefaultClock
import core.night.clock.renderers.ModernClock
import core.night.clock.renderers.Nexus7Clock
import core.night.clock.renderers.NineClock
import core.night.clock.renderers.NumberClock
import core.night.clock.renderers.SpiderWebClock
import core.night.clock.renderers.WordClock
import core.night.clock.swipe.SwipeDetector
import core.night.clock.tick.TickMapper
import core.night.clock.tick.TickObserver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Full-screen clock that also shows over the lock screen. It closes on either of the first two
 * swipe types or on a ScreenEvent. The "screensaverclock" pref picks the renderer: 1 to 11 map to
 * the cases in drawClock, and 0 or any other value falls through to drawDefaultClock.
 */
class ScreenActivity : AppCompatActivity() {

    /**
     * Copied from the "screensaverclock" pref in onCreate. It is read only by the when block
     * in drawClock.
     */
    var clockStyle: Int = 0
    /**
     * Holds the clock background, sized screenSize by screenSize in initBitmaps; it is re-rendered
     * only when the minute changes and is copied onto frameBitmap on every draw.
     */
    var clockBitmap: Bitmap? = null
    /**
     * The composited frame that canvas draws into and that is handed to the screenClock view;
     * every draw erases it first, so the previous draw's hands do not linger.
     */
    var frameBitmap: Bitmap? = null
    /**
     * Wraps frameBitmap, so its width and height both equal screenSize; the draw code reads
     * this.width and this.height from it when placing the clock.
     */
    var canvas: Canvas? = null
    /**
     * The shorter display side in pixels, set in initBitmaps; a 1080 by 2340 screen gives 1080.
     */
    var screenSize: Int = 0
    /**
     * The minute the background was last rendered for. onCreate sets it to -1, which no
     * Calendar.MINUTE value (0 to 59) can equal, so the first draw always renders the background.
     */
    var lastMinute: Int = 0

    // set by the tick observer when it subscribes
    var disposable: Disposable? = null

    /**
     * Built in onCreate and passed to SwipeDetector; onDestroy sets it to null.
     */
    var gestureDetector: GestureDetectorCompat? = null
    /**
     * Started on the shimmer_tv label in onCreate and cancelled in onDestroy.
     */
    var shimmer: Shimmer? = null

    /**
     * Created along with the activity; both listener types are nested rather than inner classes,
     * so they hold no reference to it and reach prefs and the app instance directly.
     */
    val doubleTapListener: GestureDetector.OnDoubleTapListener = DoubleTapAnnouncer()
    val gestureListener: GestureDetector.OnGestureListener = GestureHandler()

    /**
     * Order matters here: requestWindowFeature must be called before setContentView adds content,
     * and initBitmaps runs before drawClock so the first frame already has a canvas.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the fadein and fadeout animations to the transition into this activity.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        // Registers only when not yet registered. onDestroy unregisters the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Together with FLAG_FULLSCREEN this drops the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Keeps the display on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27 setShowWhenLocked is used; older versions get the window flags
        // FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        // hide the system bars
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        } catch (ignored: Exception) {
        }

        super.onCreate(savedInstanceState)
        Log.e("Activity", "=====>Start Activity")
        // Read only here, so a style change takes effect the next time the activity is created.
        clockStyle = Prefs.getInt("screensaverclock", 0)
        lastMinute = -1
        // Allocates clockBitmap, frameBitmap and canvas before the layout is inflated.
        initBitmaps()
        setContentView(R.layout.activity_screen)

        // The root layout's background comes from the backgroundcolor pref, falling back to
        // colorBlackDark.
        findViewById<RelativeLayout>(R.id.rlscreen).setBackgroundColor(
            Prefs.getInt(
                "backgroundcolor",
                ContextCompat.getColor(this, R.color.colorBlackDark)
            )
        )

        gestureDetector = GestureDetectorCompat(this, gestureListener)
        // Double taps go to DoubleTapAnnouncer; every callback in GestureHandler returns false.
        gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
        // SwipeDetector is bound to the root layout and given the same GestureDetectorCompat.
        val detector = SwipeDetector(findViewById<RelativeLayout>(R.id.rlscreen), gestureDetector!!)
        try {
            detector.setSwipeListener(object : SwipeDetector.OnSwipeListener {
                override fun onSwipe(view: View, swipeType: SwipeDetector.SwipeType) {
                    when (swipeType.ordinal) {
                        // Any other ordinal matches no branch, so those swipes leave the clock
                        // open.
                        0, 1 -> finish()
                    }
                }
            })
        } catch (e: ClassCastException) {
        }

        // slide-to-unlock shimmer
        shimmer = Shimmer()
        val shimmerTextView = findViewById<ShimmerTextView>(R.id.shimmer_tv)
        shimmer!!.start(shimmerTextView)
        // The shimmer reflection takes the secondcolor pref, defaulting to colorRed.
        findViewById<ShimmerTextView>(R.id.shimmer_tv).setReflectionColor(
            Prefs.getInt(
                "secondcolor",
                ContextCompat.getColor(this, R.color.colorRed)
            )
        )
        // Draws a frame at once instead of leaving the view empty until the interval's first value
        // arrives.
        drawClock()
        // Emits 0, 1, 2 and so on once a second on the computation scheduler; TickMapper runs on
        // that thread and observeOn moves delivery to TickObserver onto the main thread, where
        // views may be touched. The value returned by subscribe is not stored here, so onDestroy
        // can dispose only what the disposable field holds.
        Observable.interval(1L, TimeUnit.SECONDS).map(TickMapper(this)).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(TickObserver(this))
        // hide the slide-to-unlock label
        if (Prefs.getBoolean("HideSlideToUnlockLabel", false
            )
        ) {
            // GONE also removes the label from layout, so it takes no space.
            this.findViewById<View>(R.id.shimmer_tv).setVisibility(View.GONE)
        }
    }

    /**
     * Draws one frame in the style picked in onCreate: 1 to 11 map to the cases below, and 0 or
     * any other value falls through to drawDefaultClock. The tick calls it every second.
     */
    fun drawClock() {
        //start of draw clock
        if (frameBitmap == null || clockBitmap == null || canvas == null) {
            // initBitmaps allocates only when clockBitmap is null; if clockBitmap exists but
            // canvas is null, nothing is allocated and the canvas?.apply blocks below skip drawing
            // entirely.
            initBitmaps()
        }
        when (clockStyle) {
            1 -> {
                // canvas?.apply makes the canvas the receiver, so width and height below are the
                // canvas size, which equals screenSize.
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    // clocksize is a percentage of the side, in integer math: screenSize 1080 and
                    // clocksize 100 give 100 * 1078 / 100 = 1078.
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    // Even sides are made odd, so 1078 becomes 1077; an odd side such as 539
                    // (clocksize 50) is kept.
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    // clockDx scales half the free space around the clock: viewSide 539 on a 1080
                    // canvas leaves 541, and clockDx 100 gives 100 * 541 / 200 = 270.5, so plus or
                    // minus 100 puts the clock's edge on the canvas edge.
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    // width / 2 is integer division before the float offset is added: 540 + 270.5
                    // = 810.5, and 810.5 + 269.5 reaches the right edge at 1080.
                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    // Compares minute values only, so the wrap from 59 to 0 also re-renders;
                    // otherwise the clockBitmap from an earlier draw is reused.
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        SpiderWebClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    SpiderWebClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        // With showsecond on, hands are drawn on every call and rerender is
                        // forced, so the view gets the new frame on each draw.
                        SpiderWebClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }
            // Nexus7Clock draws no hands here, so the view is handed the frame only when the
            // minute changes.
            2 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        Nexus7Clock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }
                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    run {
                        canvas?.apply {
                            // The background is copied at the bitmap's full size, screenSize;
                            // viewSide only shapes what renderBackground drew inside it.
                            val bitmapSide = clockBitmap!!.height
                            // Canvas width equals bitmapSide, so the first two terms cancel and x
                            // is just positionX - width / 2: clocksize 50 with clockDx 100 gives
                            // 810.5 - 540 = 270.5, truncated by toInt to 270. If positionX is 0 or
                            // less the offset is dropped and the bitmap stays centred, as with
                            // clocksize 300, where dx is 100 * (1080 - 3233) / 200 = -1076.5.
                            val x = (this.width / 2 - bitmapSide / 2 +
                                    if (positionX > 0) positionX - this.width / 2 else 0f).toInt()
                            val y = (this.height / 2 - bitmapSide / 2 +
                                    if (positionY > 0) positionY - this.height / 2 else 0f).toInt()
                            // src covers the whole bitmap and dst has the same size, so the copy
                            // is unscaled, only shifted.
                            val src = Rect(0, 0, bitmapSide, bitmapSide)
                            val dst = Rect(
                                x,
                                y,
                                x + bitmapSide,
                                y + bitmapSide
                            )
                            val paint = Paint().apply { isAntiAlias = true }
                            // This inner canvas is the same object as the outer receiver, so the
                            // copy lands in frameBitmap.
                            canvas?.drawBitmap(clockBitmap!!, src, dst, paint)
                        }
                    }

                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            3 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    // A clocksize of 0 gives viewSide 0, which is even and so becomes -1 before it
                    // reaches AnalogClock.
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        AnalogClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    AnalogClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        AnalogClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            4 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    // Integer division truncates: clocksize 33 gives 35574 / 100 = 355, which is
                    // odd and kept.
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        BasicClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    BasicClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        BasicClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            5 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    // Above 100 the free space turns negative and the direction flips: clocksize
                    // 150 gives viewSide 1617, 1080 - 1617 = -537, so clockDx 100 yields -268.5
                    // and shifts the clock left.
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        ModernClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    ModernClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        ModernClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            6 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    // A negative clockDx shifts left: clocksize 50 with clockDx -100 gives dx
                    // -270.5 and positionX 269.5, putting the left edge on 0.
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        ChandelierClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    ChandelierClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        ChandelierClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            7 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    // clockDy works the same way on the canvas height, which is also screenSize,
                    // so vertical placement follows the same numbers as horizontal.
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        WordClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    WordClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        WordClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            8 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        CircleClock.renderBackground(clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    CircleClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        CircleClock.drawHands(this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            9 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        AngledClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    AngledClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        AngledClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            10 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    if (c[Calendar.MINUTE] != lastMinute) {
                        // Hands are drawn straight onto the canvas on top of the copied
                        // background, so drawBackground has to come before drawHands.
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        NumberClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    NumberClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        NumberClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }
            11 -> {
                canvas?.apply {
                    val c = Calendar.getInstance()
                    val size = screenSize - 2
                    var viewSide = Prefs.getInt("clocksize", 100) * size / 100
                    if ((viewSide and 1) == 0)
                        viewSide -= 1
                    val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
                    val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

                    val positionX = width / 2 + dx
                    val positionY = height / 2 + dy
                    var rerender = false
                    // 11 is the last numbered style; 0, 12 or any negative value reaches the else
                    // branch.
                    if (c[Calendar.MINUTE] != lastMinute) {
                        lastMinute = c[Calendar.MINUTE]
                        //create background clock image
                        NineClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                        rerender = true
                    }

                    //clean our frame
                    frameBitmap!!.eraseColor(Color.TRANSPARENT)
                    ///draw our background clock image
                    NineClock.drawBackground(this, clockBitmap, positionX, positionY)
                    /** draw hands  */
                    if (Prefs.getBoolean("showsecond", true)) {
                        NineClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                        rerender = true
                    }
                    //render our frame bitmap
                    if (rerender) {
                        findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(
                            frameBitmap
                        )
                    }
                }
            }

            else -> drawDefaultClock()
        }
    }

    /**
     * super.onDestroy runs first; the rest sits in one try whose empty catch means an exception
     * from any step silently skips every later step, including unregistering from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            gestureDetector = null
            if (shimmer != null) {
                shimmer!!.cancel()
            }

            // Only a Disposable stored in the field is disposed, which stops further interval
            // values from reaching its observer.
            if (disposable != null){
                disposable!!.dispose()
                System.gc()
            }
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1000)

            // Pairs with the register call in onCreate.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing once clockBitmap exists, so repeated calls keep the first size even if the
     * display metrics later differ.
     */
    fun initBitmaps() {
        if (clockBitmap == null) {
            val displayMetrics = resources.displayMetrics
            screenSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // Each ARGB_8888 bitmap takes 4 bytes per pixel: 1080 x 1080 x 4 = 4,665,600 bytes,
            // about 4.7 MB, and two are allocated.
            clockBitmap = Bitmap.createBitmap(
                screenSize,
                screenSize,
                Bitmap.Config.ARGB_8888
            )
            // square frame bitmap the clock is composed into
            frameBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888)

            //create a canvas to be able to draw into our bitmap
            canvas = Canvas(frameBitmap!!)
        }
    }

    /**
     * Same pipeline as the numbered cases, with DefaultClock as renderer; it does not call
     * initBitmaps itself, so with a null canvas it draws nothing.
     */
    fun drawDefaultClock() {
        canvas?.apply {
            val c = Calendar.getInstance()
            val size = screenSize - 2
            var viewSide = Prefs.getInt("clocksize", 100) * size / 100
            if ((viewSide and 1) == 0)
                viewSide -= 1
            val dx = Prefs.getFloat("clockDx", 0f) * (this.width - viewSide) / 200f
            val dy = Prefs.getFloat("clockDy", 0f) * (this.height - viewSide) / 200f

            val positionX = width / 2 + dx
            val positionY = height / 2 + dy
            var rerender = false
            if (c[Calendar.MINUTE] != lastMinute) {
                lastMinute = c[Calendar.MINUTE]
                //create background clock image
                DefaultClock.renderBackground(AppNightClocks.getInstance(), clockBitmap, viewSide)
                rerender = true
            }

            //clean our frame
            frameBitmap!!.eraseColor(Color.TRANSPARENT)
            ///draw our background clock image
            DefaultClock.drawBackground(this, clockBitmap, positionX, positionY)
            /** draw hands  */
            if (Prefs.getBoolean("showsecond", true)) {
                DefaultClock.drawHands(AppNightClocks.getInstance(), this, viewSide, positionX, positionY)
                rerender = true
            }
            //render our frame bitmap
            if (rerender) {
                findViewById<AppCompatImageView>(R.id.screenClock).setImageBitmap(frameBitmap)
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each ScreenEvent posted while registered; the
     * event's fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(screenEvent: ScreenEvent) {
        finish()
    }

    /**
     * Every callback reports the event as not handled and does nothing, so single taps, scrolls,
     * flings and long presses have no effect of their own.
     */
    class GestureHandler : GestureDetector.OnGestureListener {
        override fun onDown(motionEvent: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(motionEvent: MotionEvent) {}
        override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(
            motionEvent: MotionEvent,
            motionEvent1: MotionEvent, distanceX: Float,
            distanceY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(motionEvent: MotionEvent) {}
        override fun onFling(
            motionEvent: MotionEvent,
            motionEvent1: MotionEvent, velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }
    }

    /**
     * Only onDoubleTapEvent does any work; the other two callbacks return false.
     */
    class DoubleTapAnnouncer : GestureDetector.OnDoubleTapListener {
        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
            return false
        }

        // speaks the current time when enabled
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            // The "isspeak" pref defaults to true, so speaking is on unless turned off. The time
            // is spoken once, on the up of the second tap.
            if (Prefs.getBoolean("isspeak", true) && e.actionMasked == MotionEvent.ACTION_UP){
                // is12hr defaults to true. Locale.US keeps AM/PM in English: 21:05 becomes 09:05
                // PM in 12-hour mode and stays 21:05 in 24-hour mode.
                val formatter = if (Prefs.getBoolean("is12hr",
                        true
                    )
                ) SimpleDateFormat("hh:mm a", Locale.US) else SimpleDateFormat(
                    "HH:mm",
                    Locale.US
                )
                val calendar = Calendar.getInstance()
                val msgTime = formatter.format(calendar.time)
                // GestureDetector calls this for each event inside the double-tap gesture (the
                // second down, any moves, and the up); only the up reaches this line.
                AppNightClocks.getInstance()!!.speak(msgTime)
            }

            // Returns false even after speaking, so the event is reported as unconsumed either
            // way.
            return false
        }
    }
}
