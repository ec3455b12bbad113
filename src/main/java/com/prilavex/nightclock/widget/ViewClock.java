/*
 * Draws a square clock inside a view at a position the user can move by touch, keeping the size
 * and offsets in Prefs.preferences under "clocksize", "clockDx" and "clockDy". Each onDraw makes a
 * fresh square bitmap, has ViewClockRenderer paint the face into it, draws that bitmap onto the
 * canvas at the offset position and then calls drawSecondHand on the canvas. onTouchEvent turns a
 * press or drag into new offsets, saves them and invalidates, so the next onDraw moves the clock.
 * Touch handling needs imageCreated to be set from outside and onDraw to have run once, because it
 * reads the size of the bitmap that onDraw made.
 */
package com.prilavex.nightclock.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.clock.core.prefs.Prefs;
import app.clock.core.render.ViewClockRenderer;

import m.d.b.b;

public final class ViewClock extends View {

    /**
     * Gates touch handling: while false, onTouchEvent passes every event to View and saves
     * nothing.
     */
    public boolean imageCreated;

    public final void setImageCreated(boolean imageCreated) {
        this.imageCreated = imageCreated;
    }

    public Bitmap bmBackgroudClock;

    /**
     * Returns the bitmap from the last onDraw; before the first draw the field is null and this
     * getter ends in a throw instead of returning.
     */
    public final Bitmap getBmBackgroudClock() {
        Bitmap bitmap = this.bmBackgroudClock;
        if (bitmap != null) {
            return bitmap;
        } else {
            b.f("bmBackgroudClock");
            throw null;
        }
    }

    public final void setBmBackgroudClock(Bitmap bitmap) {
        b.d(bitmap, "<set-?>");
        this.bmBackgroudClock = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        b.d(canvas, "canvas");
        super.onDraw(canvas);
        // The bitmap is square and sized to the shorter canvas side, and a new one replaces the
        // old on every draw; onTouchEvent later reads this size back.
        int clocksize = Math.min(canvas.getWidth(), canvas.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(clocksize, clocksize, Bitmap.Config.ARGB_8888);
        b.c(bitmap, "Bitmap.createBitmap(cloc… Bitmap.Config.ARGB_8888)");
        this.bmBackgroudClock = bitmap;
        clocksize -= 2;
        b.d("clocksize", "key");
        SharedPreferences sizePreferences = Prefs.preferences;
        // Every read in this method throws a RuntimeException if Prefs.preferences was never set,
        // so the Prefs builder must run before this view draws.
        if (sizePreferences == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        // The saved value is used directly as a pixel size: it is capped at the side minus 2, then
        // raised to 100, so the floor wins on small canvases, and an even result drops by 1. With
        // a 1080x1920 canvas the cap is 1078, a saved 2000 gives 1077 and the default 100 gives
        // 99.
        int savedSize = sizePreferences.getInt("clocksize", 100);
        if (savedSize > clocksize) {
            savedSize = clocksize;
        }
        if (savedSize < 100) {
            savedSize = 100;
        }
        clocksize = savedSize;
        if ((savedSize & 1) == 0) {
            clocksize = savedSize - 1;
        }
        // Stored offsets are percentages (-100..100) of half the free space around the clock.
        float clockDx = (float)(canvas.getWidth() - clocksize);
        float tmp = 0.0F;
        b.d("clockDx", "key");
        SharedPreferences dxPreferences = Prefs.preferences;
        if (dxPreferences == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        // A missing key reads as 0, which leaves the clock centered on that axis.
        tmp = dxPreferences.getFloat("clockDx", tmp);
        clockDx = tmp * clockDx;

        tmp = 0.0F;
        clockDx /= (float)2 * 100.0F;
        // With a 1080-wide canvas and clocksize 99 the free space is 981, a saved 50 gives 50 *
        // 981 / 200 = 245.25, and positionX = 540 + 245.25 = 785.25. The width is halved by
        // integer division, so an odd width loses half a pixel.
        float positionX = (float)(canvas.getWidth() / 2) + clockDx;
        float clockDy = (float)(canvas.getHeight() - clocksize);
        b.d("clockDy", "key");
        SharedPreferences dyPreferences = Prefs.preferences;
        if (dyPreferences == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }

        tmp = dyPreferences.getFloat("clockDy", tmp);

        // Same rule on the height; a saved -100 moves the position up by the whole half of the
        // free vertical space.
        float offsetY = tmp * clockDy / (2.0f * 100.0F);
        float positionY = (float)(canvas.getHeight() / 2) + offsetY;
        Context context = this.getContext();
        b.c(context, "context");
        Bitmap background = this.bmBackgroudClock;
        if (background != null) {
            // The face is painted into the new bitmap first, at clocksize, and only then is that
            // bitmap drawn onto the canvas; drawSecondHand comes last, so it is drawn over the
            // face.
            ViewClockRenderer.drawClockFace(context, background, clocksize);
            background = this.bmBackgroudClock;
            if (background != null) {
                ViewClockRenderer.drawClockBitmap(canvas, background, positionX, positionY);

                context = this.getContext();
                b.c(context, "context");
                ViewClockRenderer.drawSecondHand(context, canvas, clocksize, positionX, positionY);
                return;
            } else {
                b.f("bmBackgroudClock");
                throw null;
            }
        } else {
            b.f("bmBackgroudClock");
            throw null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        b.d(motionEvent, "motionEvent");
        // Until imageCreated is set, events get View's default handling and its return value.
        if (!this.imageCreated) {
            return super.onTouchEvent(motionEvent);
        } else {
            Bitmap background = this.bmBackgroudClock;
            // If onDraw has not run yet, the field is null, nothing is saved or invalidated, and
            // the event is still reported as handled.
            if (background != null) {
                if (background == null) {
                    b.f("bmBackgroudClock");
                    throw null;
                } else {
                    int bitmapWidth = background.getWidth();
                    background = this.bmBackgroudClock;
                    if (background == null) {
                        b.f("bmBackgroudClock");
                        throw null;
                    } else {
                        // bitmapSize is the shorter canvas side from the last onDraw, so the clock
                        // size computed below matches the one onDraw drew with, as long as the
                        // saved size has not changed since.
                        int bitmapSize = Math.min(bitmapWidth, background.getHeight());
                        int touchX = (int)motionEvent.getX();
                        int touchY = (int)motionEvent.getY();
                        // Actions 0 and 2 are MotionEvent.ACTION_DOWN and ACTION_MOVE, so a press
                        // or a drag repositions the clock; other actions only invalidate.
                        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
                            int maxSize = bitmapSize - 2;
                            b.d("clocksize", "key");
                            SharedPreferences sizePreferences = Prefs.preferences;
                            if (sizePreferences == null) {
                                throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                            }

                            // Same cap, floor of 100 and odd rule as onDraw, so both methods agree
                            // on the clock size.
                            int savedSize = sizePreferences.getInt("clocksize", 100);
                            if (savedSize > maxSize) {
                                savedSize = maxSize;
                            }

                            if (savedSize < 100) {
                                savedSize = 100;
                            }

                            int clockSize = savedSize;
                            if ((savedSize & 1) == 0) {
                                clockSize = savedSize - 1;
                            }

                            // Convert the touch point into a -100..100 offset of the free space on each side.
                            int marginX = (this.getWidth() - clockSize) / 2;
                            // On a 1080-wide view with clockSize 99, marginX = 981 / 2 = 490; a
                            // touch at x 785 gives offset 245 and 245 * 100 / 490 = 50, which
                            // onDraw turns back into 785.25 when canvas and view widths match.
                            // Touches beyond the margin clamp to 100 or -100. If the 100 floor
                            // makes clockSize reach the view width, marginX is 0 or negative and
                            // the ratio is no longer a fraction of a margin.
                            float offset = (float)(touchX - this.getWidth() / 2);
                            float clockDx = Math.max(-100.0F, Math.min(100.0F, offset * 100.0F / (float)marginX));
                            int marginY = (this.getHeight() - clockSize) / 2;
                            offset = (float)(touchY - this.getHeight() / 2);
                            float clockDy = Math.max(-100.0F, Math.min(100.0F, offset * 100.0F / (float)marginY));
                            b.d("clockDx", "key");
                            SharedPreferences tmp1 = Prefs.preferences;
                            if (tmp1 == null) {
                                throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                            }
                            SharedPreferences preferences_clock = tmp1;
                            b.b(tmp1);
                            SharedPreferences.Editor preferences_clock_editor = preferences_clock.edit();
                            preferences_clock_editor.putFloat("clockDx", clockDx);
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the onDraw that invalidate triggers already
                            // reads the new offsets.
                            preferences_clock_editor.apply();

                            b.d("clockDy", "key");
                            SharedPreferences tmp_1 = Prefs.preferences;
                            if (tmp_1 == null) {
                                throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
                            }
                            SharedPreferences preferences_clock_1 = tmp_1;
                            b.b(tmp_1);
                            SharedPreferences.Editor preferences_clock_editor_1 = preferences_clock_1.edit();
                            preferences_clock_editor_1.putFloat("clockDy", clockDy);
                            preferences_clock_editor_1.apply();
                            this.invalidate();
                        }

                        // Reached for every event once the bitmap exists, including ACTION_UP,
                        // which schedules one more redraw with the saved offsets.
                        this.invalidate();
                    }
                }
            }
            // Returning true for the press keeps the following ACTION_MOVE events coming to this
            // view, so a drag keeps updating the offsets.
            return true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public ViewClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // 1 is View.LAYER_TYPE_SOFTWARE, so the view is drawn in a software layer instead of with
        // hardware acceleration.
        this.setLayerType(1, null);
    }
}
