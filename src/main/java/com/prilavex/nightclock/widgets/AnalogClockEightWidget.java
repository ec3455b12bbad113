/*
 * An AppWidgetProvider that, on a "widget_update_action" broadcast, redraws every placed instance
 * of itself with the EightClock renderer. For each widget id it sizes the face from the screen's
 * short side and the saved "clocksize" percent, re-renders the face bitmap only when the minute of
 * the day changes, copies it into a cleared buffer, optionally adds the hands and pushes the
 * buffer through RemoteViews with a tap that opens MainActivity. The bitmaps, canvas and
 * lastMinute are static, so every instance and every broadcast in the process reuses the same face
 * and buffer. Enabling and disabling are forwarded to ScreenSaverStarter.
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
import core.night.clock.renderers.EightClock;
import app.clock.core.widget.helper.ScreenSaverStarter;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AnalogClockEightWidget extends AppWidgetProvider {

    /**
     * Face and buffer bitmaps, plus the canvas over bufferBitmap, are created together on the
     * first update and then kept for the life of the process.
     */
    public static Bitmap faceBitmap;
    public static Bitmap bufferBitmap;
    public static Canvas bufferCanvas;
    /**
     * The shorter screen side in pixels, rewritten on every loop pass from the display metrics
     * rather than from the widget's own bounds.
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
        // The base class still dispatches the standard widget broadcasts; only the custom action
        // is handled below.
        super.onReceive(context, intent);
        String intentAction = intent.getAction();
        // An intent without an action fails here instead of being ignored.
        Intrinsics.checkNotNull(intentAction);
        // The action is compared ignoring case.
        if (StringsKt.equals(intentAction, "widget_update_action", true)) {
            // Only ids of this provider class are returned, so each face type updates just its own
            // widgets; with no placed widgets the loop does nothing.
            ComponentName componentName = new ComponentName(context.getPackageName(),getClass().getName());
            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            int[] appIds = widgetMgr.getAppWidgetIds(componentName);

            for (int appWidgetId : appIds) {
                Resources resources = context.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                AnalogClockEightWidget.clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int clocksize = clockSize - 2;

                SharedPreferences preferences = Prefs.preferences;
                if (preferences == null) {
                    throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                }
                SharedPreferences sizePreferences = preferences;
                int minSize = 100;
                Calendar calendar;
                // A percent of the short side minus 2, as the wallpapers take it. On a 1080x2340
                // screen that is 1078, so a saved 80 becomes 861.
                int faceSize = clocksize * sizePreferences.getInt("clocksize", 100) / 100;

                if (faceSize > clocksize) {
                    faceSize = clocksize;
                }

                if (faceSize < 100) {
                    faceSize = minSize;
                }

                if ((faceSize & 1) == 0) {
                    faceSize--;
                }

                // handle faceBitmap / bufferBitmap
                if (faceBitmap == null) {
                    // Both bitmaps take clockSize from the first call and are never recreated, so
                    // a later change of screen size does not resize them.
                    faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);

                    bufferBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);

                    bufferCanvas = new Canvas(bufferBitmap);
                }

                // draw clock face
                calendar = Calendar.getInstance();
                // The face is re-rendered only when the minute of the day changes, so updates that
                // resume at the same minute of a later hour redraw it.
                int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                // lastMinute is shared by the whole loop, so only the first widget id of a
                // broadcast re-renders the face and the rest reuse it. A changed saved size
                // reaches the face only at the next minute change, though drawHands below uses it
                // at once.
                if (minuteOfDay != lastMinute) {
                    lastMinute = minuteOfDay;

                    EightClock.INSTANCE.renderBackground(context, faceBitmap, faceSize);
                }

                // draw face to buffer
                bufferBitmap.eraseColor(Color.TRANSPARENT);

                // The buffer was cleared just above, so the old hands vanish and each update
                // starts from transparent pixels before the face is copied in.
                if (faceBitmap != null) {
                    Canvas c = bufferCanvas;
                    float radius_x = faceBitmap.getWidth() / 2f;
                    float radius_y = faceBitmap.getHeight() / 2f;

                    if (c != null) {
                        Bitmap _faceBitmap = faceBitmap;
                        int doubleWidth = _faceBitmap.getHeight();

                        Canvas _canvas = bufferCanvas;
                        int param = 2;
                        // Both canvases are the buffer and the face bitmap has the same square
                        // size, so the pads come to 0 and the face is copied one to one: with a
                        // 1081 side, 540 - 540 plus 540.5 - 540 gives 0.5, truncated to 0.
                        int pad_left = (int) ((float) (_canvas.getWidth() / param - doubleWidth / param)
                                + (radius_x > 0 ? radius_x - (c.getWidth() / param) : 0.0F));
                        int pad_top = (int) ((float) (_canvas.getHeight() / param - doubleWidth / param)
                                + (radius_y > 0 ? radius_y - (c.getHeight() / param) : 0.0F));

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);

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
                // A missing key counts as true; when false, drawHands is not called and the widget
                // shows only the face.
                boolean showSeconds = preferences_showsecond_1.getBoolean("showsecond", true);
                if (showSeconds) {
                    Canvas _bufferCanvas = bufferCanvas;
                    if (_bufferCanvas != null) {
                        // Drawn after the face copy so the hands lie on top, centered at the
                        // middle of the buffer.
                        EightClock.INSTANCE.drawHands(context, _bufferCanvas, faceSize, _bufferCanvas.getWidth() / 2f, _bufferCanvas.getHeight() / 2f);
                    }
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                remoteViews.setImageViewBitmap(R.id.clock, bufferBitmap);

                Intent intent_settings = new Intent(context, MainActivity.class);

                intent_settings.setAction("widget_setting_action");

                // Request code 0 with an identical intent makes every widget instance get the same
                // PendingIntent.
                PendingIntent pendingIntent_settings = PendingIntent.getActivity(
                        context,
                        0,
                        intent_settings,
                        0
                );

                remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent_settings);

                // Every id receives the same shared buffer, so all instances show the same image.
                widgetMgr.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    /**
     * The framework calls this when the last instance of this provider is removed; the provider
     * itself is passed on.
     */
    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onDisabled(context);
        ScreenSaverStarter.INSTANCE.onWidgetDisabled(context, this);
    }

    /**
     * The framework calls this when the first instance of this provider is placed.
     */
    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onEnabled(context);
        ScreenSaverStarter.INSTANCE.onWidgetEnabled(context, this);
    }
}
