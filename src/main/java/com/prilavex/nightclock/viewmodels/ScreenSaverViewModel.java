/*
 * Keeps a square screen-saver image up to date for one of fourteen face types held in the
 * CommonRepository. The constructor allocates two equally sized ARGB_8888 bitmaps, wraps the
 * second in a Canvas, and stores the result of s.B, called with this view model, in job. drawFrame
 * works on that shared state. It re-renders the face bitmap through the chosen face only when the
 * Calendar's minute differs from lastMinute. It then clears the canvas bitmap, draws the face
 * bitmap at x, y, and adds the face's overlay when settings.showOverlay is set.
 */
package com.prilavex.nightclock.viewmodels;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.b0_2;

import ca.q_2;

import java.util.Calendar;

import md.o_2;

import repositories.CommonRepository;

import tc.f0_2;
import tc.m1_2;

import wa.s;

import y6.b_2;

public final class ScreenSaverViewModel extends AndroidViewModel {

    public final Application application;
    public final CommonRepository commonRepository;

    /**
     * Holds the rendered face between renders; drawFrame reads it on every call but writes it only
     * when the minute changes, so its content can be up to a minute old.
     */
    public Bitmap faceBitmap;
    /**
     * Receives the composed frame through canvas and is cleared to transparent at the start of
     * each drawFrame pass, before the face is copied in.
     */
    public Bitmap canvasBitmap;
    public Canvas canvas;
    /**
     * Computed once here and used as both width and height of both bitmaps; nothing in this class
     * reassigns it, so the bitmaps keep this size.
     */
    public final int size;
    public m1_2 job;

    /**
     * Holds the Calendar.MINUTE value of the last re-render. Only the minute is compared, so a
     * call at 11:15 that follows one at 10:15, with none between them, finds the same value and
     * skips the render.
     */
    public int lastMinute;

    public final b0_2 mutableFrame;
    /**
     * Refers to the same object as mutableFrame, so anything set through one is seen through the
     * other.
     */
    public final b0_2 frame;

    public ScreenSaverViewModel(Application application, CommonRepository commonRepository) {
        super(application);
        this.application = application;
        this.commonRepository = commonRepository;

        size = b_2.i(application);

        // -1 lies outside Calendar.MINUTE's 0–59 range, so the first drawFrame call always renders
        // the face.
        lastMinute = -1;

        mutableFrame = new b0_2();
        frame = mutableFrame;

        // At 4 bytes per ARGB_8888 pixel, a size of 500 gives 500 × 500 × 4 = 1,000,000 bytes for
        // each of the two bitmaps.
        faceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Draws made through canvas land in canvasBitmap; faceBitmap is kept apart so the per-call
        // clear does not erase the per-minute render.
        canvas = new Canvas(canvasBitmap);

        // This call passes this view model to q_2 and keeps the returned m1_2 in job; it comes
        // after the bitmaps and canvas are assigned.
        job = s.B(o_2.s(this), f0_2.a, new q_2(this, null), 2);
    }

    // The face bitmap is re-rendered once per minute; the canvas is redrawn on every frame.
    public static final void drawFrame(ScreenSaverViewModel model, Calendar calendar, int color, float x, float y, int type) {
        // Only a changed minute triggers a re-render, so a new type or color passed mid-minute
        // leaves the old face in faceBitmap until the minute next changes.
        if (calendar.get(Calendar.MINUTE) != model.lastMinute) {
            // Recorded before the switch, so a type outside 0–13 still marks this minute as done,
            // and no render happens until the minute changes.
            model.lastMinute = calendar.get(Calendar.MINUTE);
            Application app = model.application;
            // Type numbers map to faces as 0 analog, 1 batman, 2 cute, 3 dino, 4 gradient, 5
            // fireList, 6 joker, 7 mandala, 8 money, 9 pookie, 10 recharger, 11 wallPet, 12
            // wallpaper and 13 simpleTime; the second switch uses the same mapping and must be
            // kept in step with this one.
            switch (type) {
                case 0:
                    model.commonRepository.analogClockFace.render(app, model.faceBitmap, color);
                    break;
                case 1:
                    model.commonRepository.batmanFace.render(app, model.faceBitmap, color);
                    break;
                case 2:
                    model.commonRepository.cuteFace.render(app, model.faceBitmap, color);
                    break;
                case 3:
                    model.commonRepository.dinoFace.render(app, model.faceBitmap, color);
                    break;
                case 5:
                    model.commonRepository.fireListFace.render(app, model.faceBitmap, color);
                    break;
                case 4:
                    model.commonRepository.gradientFace.render(app, model.faceBitmap, color);
                    break;
                case 6:
                    model.commonRepository.jokerFace.render(app, model.faceBitmap, color);
                    break;
                case 7:
                    model.commonRepository.mandalaFace.render(app, model.faceBitmap, color);
                    break;
                case 8:
                    model.commonRepository.moneyFace.render(app, model.faceBitmap, color);
                    break;
                case 9:
                    model.commonRepository.pookieFace.render(app, model.faceBitmap, color);
                    break;
                case 10:
                    model.commonRepository.rechargerFace.render(app, model.faceBitmap, color);
                    break;
                case 13:
                    model.commonRepository.simpleTimeFace.render(app, model.faceBitmap, color);
                    break;
                case 11:
                    model.commonRepository.wallPetFace.render(app, model.faceBitmap, color);
                    break;
                case 12:
                    model.commonRepository.wallpaperFace.render(app, model.faceBitmap, color);
                    break;
            }
        }
        Bitmap bitmap = model.canvasBitmap;
        // Clearing to transparent removes the previous call's face and overlay, which may have
        // been drawn at a different x, y; without it, old positions would stay visible under the
        // new frame.
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        // Any type outside 0–13 matches no case, leaving canvasBitmap fully transparent for this
        // frame.
        switch (type) {
            case 0:
                // The face bitmap is drawn first so the overlay that follows lands on top of it.
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                // showOverlay is read on every call, so toggling it shows on the next frame,
                // unlike type or color, which reach faceBitmap only at a minute change.
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.analogClockFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 1:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.batmanFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 2:
                // The cute face draws no overlay, even when showOverlay is set.
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                break;
            case 3:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.dinoFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 5:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.fireListFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 4:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.gradientFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 6:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.jokerFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 7:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.mandalaFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 8:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.moneyFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 9:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.pookieFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 10:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.rechargerFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 13:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.simpleTimeFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 11:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.wallPetFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
            case 12:
                model.commonRepository.bitmapDrawer.draw(model.canvas, model.faceBitmap, x, y);
                // As in every case except 2, the overlay is drawn with the same color and position
                // as the face, and only when showOverlay is on.
                if (model.commonRepository.settings.showOverlay) {
                    Canvas canvas = model.canvas;
                    model.commonRepository.wallpaperFace.drawOverlay(canvas, color, x, y);
                    break;
                }
                break;
        }
    }
}
