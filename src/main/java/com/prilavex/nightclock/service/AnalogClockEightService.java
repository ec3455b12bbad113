/*
 * Each engine of this live wallpaper paints an analog clock through EightClock onto its own
 * surface. An engine posts EightRedrawRunnable on its Handler, which requeues itself every 1000 ms
 * while surfaceVisible is true and calls drawFrame to paint the background colour, the cached face
 * bitmap and, when showsecond is true, the hands. The service keeps live engines in a list and is
 * registered on the default EventBus, so a ChangeEvent resets each listed engine's lastMinute.
 * Touches from all engines feed one shared gesture detector, whose double tap listener can
 * announce the time.
 */
package com.prilavex.nightclock.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.prilavex.nightclock.R;

import app.clock.core.event.ChangeEvent;
import app.clock.core.prefs.Prefs;
import core.night.clock.renderers.EightClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AnalogClockEightService extends WallpaperService {

    /**
     * Engines alive; a ChangeEvent makes each of them re-render its face.
     */
    public final List<EightClockEngine> engines = new ArrayList<>();

    /**
     * Shared by all engines and replaced in each engine's constructor, so every engine's touches
     * go to the detector built by the most recently created engine.
     */
    public GestureDetectorCompat gestureDetector;

    /**
     * The detector's double tap callbacks go here, and only its onDoubleTapEvent acts, by speaking
     * the time.
     */
    public final GestureDetector.OnDoubleTapListener doubleTapListener = new EightDoubleTapListener();

    public final GestureDetector.OnGestureListener gestureListener = new EightGestureListener();

    public final class EightClockEngine extends Engine {

        /**
         * Minute of this engine's last face render. -1 never matches Calendar.MINUTE (0-59), so it
         * forces a re-render.
         */
        public int lastMinute;

        public boolean surfaceVisible;
        /**
         * Built with no looper argument, so ticks run on the thread that constructed the engine.
         */
        public final Handler handler;
        public final Runnable drawRunnable;
        /**
         * Square face cache, minSide on each side, made by the first frame that gets a canvas and
         * recycled in onDestroy.
         */
        public Bitmap clockBitmap;

        public EightClockEngine() {
            super();

            gestureDetector = new GestureDetectorCompat(
                    getApplicationContext(),
                    gestureListener
            );
            //noinspection ConstantConditions
            gestureDetector.setOnDoubleTapListener(doubleTapListener);

            surfaceVisible = true;
            handler = new Handler();

            lastMinute = -1;

            drawRunnable = new EightRedrawRunnable();
        }

        @Override
        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceVisible = true;
            // Resetting lastMinute makes the immediate drawFrame below render the face into the
            // bitmap.
            lastMinute = -1;
            // Clearing queued ticks before posting keeps a single chain of 1-second ticks when the
            // surface is recreated.
            handler.removeCallbacks(drawRunnable);
            if (surfaceVisible) {
                handler.postDelayed(drawRunnable, 1000);
            }

            drawFrame();
        }

        @Override
        public void onTouchEvent(final MotionEvent event) {
            super.onTouchEvent(event);
            //noinspection ConstantConditions
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Wallpaper engines get no onTouchEvent calls until touch events are enabled, so
            // double tap announcements depend on this call.
            setTouchEventsEnabled(true);
            engines.add(this);
            // EventBus rejects registering the same subscriber twice, so only the first engine
            // registers the service, and it stays registered until the service's onDestroy.
            if (!EventBus.getDefault().isRegistered(AnalogClockEightService.this)) {
                EventBus.getDefault().register(AnalogClockEightService.this);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unlisting stops ChangeEvent from reaching this engine, and the tick is cancelled
            // before the bitmap is recycled and cleared.
            engines.remove(this);
            handler.removeCallbacks(drawRunnable);
            if (clockBitmap != null) {
                //noinspection ConstantConditions
                clockBitmap.recycle();
                clockBitmap = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(final SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Until the surface returns, the runnable still draws when posted but no longer
            // reschedules itself.
            surfaceVisible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            // Becoming visible draws at once rather than a second later. Hiding cancels the chain,
            // which restarts only on the next visible change or surface creation.
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        /**
         * Draws the clock when seconds are shown or the minute has changed.
         */
        public final void drawFrame() {
            final Calendar calendar = Calendar.getInstance();

            // With showsecond true every tick draws. With it false, a tick draws only when the
            // minute differs from lastMinute, so about once a minute or right after a reset to -1.
            if (Prefs.INSTANCE.getBoolean("showsecond",
                    true) || calendar.get(Calendar.MINUTE) != lastMinute) {
                final SurfaceHolder holder = getSurfaceHolder();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        final int width = canvas.getWidth();
                        final int height = canvas.getHeight();
                        // use the minimum side for computing the clock size
                        final int minSide = Math.min(width,
                                height);
                        final int side = minSide - 2;

                        // the clock is sized according to the user config
                        final SharedPreferences preferences = Prefs.preferences;
                        if (preferences == null) {
                            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                        }
                        int clockSize = side * preferences.getInt("clocksize",
                                100) / 100;
                        // Keeps the face an odd number of pixels. On a 1080x1920 canvas side is
                        // 1078: clocksize 100 gives 1078, lowered to 1077, and clocksize 80 gives
                        // 1078 * 80 / 100 = 862, lowered to 861.
                        if ((clockSize & 0x01) == 0) {
                            --clockSize;
                        }

                        // compute clock position
                        final float horizontalMargin = (width - clockSize) *
                                Prefs.INSTANCE.getFloat("clockDx",
                                        0F);
                        // clockDx is a percent of half the spare width. With width 1080, clockSize
                        // 861 and clockDx 100, cx = 21900 / 200 + 540 = 649.5, which puts the
                        // clock's right edge on the canvas edge, while 0 centres it; width / 2 is
                        // integer division.
                        final float cx = horizontalMargin / 200 + width / 2;
                        final float verticalMargin = (height - clockSize) *
                                Prefs.INSTANCE.getFloat("clockDy",
                                        0F);
                        final float cy = verticalMargin / 200 + height / 2;

                        //noinspection ConstantConditions
                        if (clockBitmap == null) {
                            // Its size is fixed here, so a later canvas of other dimensions keeps
                            // using this bitmap until the engine is destroyed.
                            clockBitmap = Bitmap.createBitmap(minSide,
                                    minSide,
                                    Bitmap.Config.ARGB_8888);
                        }

                        // Other ticks reuse the rendered bitmap, so the face is rendered at most
                        // once per minute change or reset.
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE);
                            //noinspection ConstantConditions
                            EightClock.INSTANCE.renderBackground(getApplicationContext(),
                                    clockBitmap,
                                    clockSize);
                        }

                        // draw the background color
                        canvas.drawColor(Prefs.INSTANCE.getInt("backgroundcolor",
                                ContextCompat.getColor(AnalogClockEightService.this,
                                        R.color.colorBlackDark)));

                        // draw the clock bitmap
                        //noinspection ConstantConditions
                        EightClock.INSTANCE.drawBackground(canvas,
                                clockBitmap,
                                cx,
                                cy);

                        // draw second hand
                        if (Prefs.INSTANCE.getBoolean("showsecond",
                                true)) {
                            //noinspection ConstantConditions
                            EightClock.INSTANCE.drawHands(AnalogClockEightService.this,
                                    canvas,
                                    clockSize,
                                    cx,
                                    cy);
                        }
                    }
                    // Posting shows the frame and ends the lock taken above; the catch does the
                    // same when drawing fails.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable e) {
                    // Any error while drawing drops this frame and releases the locked canvas; the
                    // tick already scheduled tries again.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        /**
         * Redraw the clock every second.
         */
        public final class EightRedrawRunnable implements Runnable {

            @Override
            public void run() {
                // Removing every queued copy first leaves one pending tick, even after extra posts
                // from onVisibilityChanged.
                handler.removeCallbacks(drawRunnable);
                if (surfaceVisible) {
                    // draw the clock every second
                    handler.postDelayed(drawRunnable, 1000);
                }
                // The next tick is queued before drawing, so the cycle continues even if drawFrame
                // throws.
                drawFrame();
            }
        }

    }

    @Subscribe
    public final void OnEvent(final ChangeEvent changeEvent) {
        // Forces the next drawn frame of each engine to re-render its face bitmap.
        for (final EightClockEngine engine : engines) {
            engine.lastMinute = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new EightClockEngine();
    }

}
