/*
 * Turns the saved "clocksize" percent and the screen's short side into a face size, renders the
 * NineClock face into a static bitmap at most once per minute of the day, and composes it with
 * optional hands in a buffer that each widget id receives through RemoteViews. Each pass of the
 * loop recomputes the size, may render the face, clears and refills the buffer and then pushes it,
 * and that order keeps old hands from showing through. Tapping the image starts MainActivity with
 * the "widget_setting_action" action, and enabling and disabling are reported to
 * ScreenSaverStarter.
 */
package com.prilavex.nightclock.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.prilavex.nightclock.R;
import com.prilavex.nightclock.activity.MainActivity;

import app.clock.core.prefs.Prefs;
import core.night.clock.renderers.NineClock;
import app.clock.core.widget.helper.ScreenSaverStarter;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * App widget that redraws every placed instance when it receives "widget_update_action", using the
 * NineClock face. Its drawing state is static, so all instances in the process share one
 * bitmap.
 */
public final class AnalogClockNineWidget extends AppWidgetProvider {

    /**
     * Created together on the first update and kept for the process; bufferCanvas draws into
     * bufferBitmap.
     */
    public static Bitmap faceBitmap;
    public static Bitmap bufferBitmap;
    public static Canvas bufferCanvas;
    /**
     * Set on every pass to the smaller of the display's widthPixels and heightPixels, so it
     * follows the screen, not the widget's cell size.
     */
    public static int clockSize;
    /**
     * The minute of the day of the last rendered face. Starts at -1 so the first update always
     * renders the face.
     */
    public static int lastMinute = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Standard widget broadcasts still reach the base class, which calls onEnabled and
        // onDisabled below.
        super.onReceive(context, intent);
        String intentAction = intent.getAction();
        // A broadcast with a null action stops here with an exception.
        Intrinsics.checkNotNull(intentAction);
        if (StringsKt.equals(intentAction, "widget_update_action", true)) {
            ComponentName componentName = new ComponentName(context.getPackageName(),getClass().getName());
            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            // Ids belong to this provider class only; an empty array skips all drawing.
            int[] appIds = widgetMgr.getAppWidgetIds(componentName);

            for (int appWidgetId : appIds) {
                Resources resources = context.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                AnalogClockNineWidget.clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int clocksize = clockSize - 2;

                SharedPreferences preferences = Prefs.preferences;
                if (preferences == null) {
                    throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                }
                SharedPreferences sizePreferences = preferences;
                int minSize = 100;
                Calendar calendar;
                // A percent of the screen's short side minus 2, raised to at least 100, then made
                // odd. For example, a 720 side gives 718, so a saved 50 becomes 359.
                int faceSize = clocksize * sizePreferences.getInt("clocksize", 100) / 100;

                if (faceSize > clocksize) {
                    faceSize = clocksize;
                }

                // On a tiny screen the cap above can be under 100, but the floor runs after it and
                // wins; 100 is even, so the odd step then leaves 99 even when clocksize is
                // smaller.
                if (faceSize < 100) {
                    faceSize = minSize;
                }

                if ((faceSize & 1) == 0) {
                    faceSize--;
                }

                // handle faceBitmap / bufferBitmap
                if (faceBitmap == null) {
                    // Sized once from the clockSize of the first update; later passes reuse them
                    // even if clockSize changes.
                    faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);

                    bufferBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);

                    bufferCanvas = new Canvas(bufferBitmap);
                }

                // draw clock face
                calendar = Calendar.getInstance();
                // The face is re-rendered only when the minute of the day changes, so updates that
                // resume at the same minute of a later hour redraw it.
                int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                // lastMinute is static, so after the first id of a broadcast renders, the
                // remaining ids in the same minute skip renderBackground and share that face.
                if (minuteOfDay != lastMinute) {
                    lastMinute = minuteOfDay;

                    NineClock.INSTANCE.renderBackground(context, faceBitmap, faceSize);

                }

                // draw face to buffer
                bufferBitmap.eraseColor(Color.TRANSPARENT);

                // The buffer has just been cleared, so this copy replaces whatever face and hands
                // the previous update left.
                if (faceBitmap != null) {
                    Canvas c = bufferCanvas;
                    float radius_x = faceBitmap.getWidth() / 2f;
                    float radius_y = faceBitmap.getHeight() / 2f;

                    if (c != null) {
                        Bitmap _faceBitmap = faceBitmap;
                        int doubleWidth = _faceBitmap.getHeight();

                        Canvas _canvas = bufferCanvas;
                        int param = 2;
                        // c and _canvas are both bufferCanvas, and face and buffer share one size,
                        // so pad_left and pad_top are 0 for even and odd sides: a 720 side gives
                        // 360 - 360 + 360 - 360 = 0, and a 721 side leaves 0.5, cut to 0 by the
                        // int cast.
                        int pad_left = (int) ((float) (_canvas.getWidth() / param - doubleWidth / param)
                                + (radius_x > 0 ? radius_x - (c.getWidth() / param) : 0.0F));
                        int pad_top = (int) ((float) (_canvas.getHeight() / param - doubleWidth / param)
                                + (radius_y > 0 ? radius_y - (c.getHeight() / param) : 0.0F));

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);

                        // src and dst have the same size, so drawBitmap copies the face without
                        // scaling.
                        Rect src = new Rect(0, 0, doubleWidth, doubleWidth);
                        Rect dst = new Rect(0 + pad_left, 0 + pad_top, doubleWidth + pad_left, doubleWidth + pad_top);

                        bufferCanvas.drawBitmap(faceBitmap, src, dst, paint);
                    }
                }

                // draw second
                SharedPreferences preferences_showsecond = Prefs.preferences;
                if (preferences_showsecond == null) {
                    throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                }
                SharedPreferences preferences_showsecond_1 = preferences_showsecond;
                // Defaults to true when unset; false skips the hands and leaves just the face.
                boolean showSeconds = preferences_showsecond_1.getBoolean("showsecond", true);
                if (showSeconds) {
                    Canvas _bufferCanvas = bufferCanvas;
                    if (_bufferCanvas != null) {
                        // Called after the face copy so the hands are drawn over it, centered at
                        // the middle of the buffer.
                        NineClock.INSTANCE.drawHands(context, _bufferCanvas, faceSize, _bufferCanvas.getWidth() / 2f, _bufferCanvas.getHeight() / 2f);
                    }
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                remoteViews.setImageViewBitmap(R.id.clock, bufferBitmap);

                Intent intent_settings = new Intent(context, MainActivity.class);

                intent_settings.setAction("widget_setting_action");

                // Request code 0 with the same intent gives every instance one shared
                // PendingIntent.
                PendingIntent pendingIntent_settings = PendingIntent.getActivity(
                        context,
                        0,
                        intent_settings,
                        0
                );

                remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent_settings);

                // Every id receives the same buffer, so all instances show the same picture.
                widgetMgr.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    /**
     * The framework calls this after the last instance of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onDisabled(context);
        ScreenSaverStarter.INSTANCE.onWidgetDisabled(context, this);
    }

    /**
     * The framework calls this when the first instance of this provider is added.
     */
    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onEnabled(context);
        ScreenSaverStarter.INSTANCE.onWidgetEnabled(context, this);
    }
}
