/*
 * Sets up and tears down the drawing state of one clock face. startDrawing registers this class as
 * a preference listener, allocates a face bitmap and a canvas bitmap of the same square size,
 * wraps the second in a Canvas, and launches Clock6Loop with this instance on the default
 * dispatcher. The loop shares the public fields through that reference. releaseResources reverses
 * the setup, and any preference change in between sets lastMinute back to -1.
 */
package com.prilavex.nightclock.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.lifecycle.MutableLiveData;

import render.Clock6Loop;

import androidx.lifecycle.ViewModelKt;

import repository.CommonRepository;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import display.DisplayUtils;

public final class Clock6ViewModel extends androidx.lifecycle.AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Application application;
    public final CommonRepository commonRepository;
    public final int displaySize;
    public final MutableLiveData mutableState;
    public final MutableLiveData state;
    /**
     * Only -1 is written here, at construction and on every preference change; other values come
     * from the render loop.
     */
    public int lastMinute;
    public Bitmap faceBitmap;
    public Bitmap canvasBitmap;
    public Canvas canvas;
    public Job renderJob;

    public Clock6ViewModel(Application application, CommonRepository commonRepository) {
        super(application);
        this.application = application;
        this.commonRepository = commonRepository;
        displaySize = DisplayUtils.getBitmapSize(application);
        lastMinute = -1;
        mutableState = new MutableLiveData();
        state = mutableState;
    }

    public final void startDrawing() {
        application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Each bitmap is displaySize squared times 4 bytes, for example 1080 by 1080 gives
        // 4,665,600 bytes.
        faceBitmap = Bitmap.createBitmap(displaySize, displaySize, Bitmap.Config.ARGB_8888);
        canvasBitmap = Bitmap.createBitmap(displaySize, displaySize, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = canvasBitmap;
        canvas = new Canvas(bitmap);
        // Dispatchers.getDefault runs the loop on a background pool, and viewModelScope cancels it
        // when the view model is cleared.
        renderJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                new Clock6Loop(this));
    }

    public final void releaseResources() {
        Job renderJob = this.renderJob;
        if (renderJob != null) {
            // Cancelling first keeps the loop, which can reach the bitmaps through this instance,
            // from being asked to go on while they are freed.
            renderJob.cancel(null);
        }

        Canvas canvas2 = this.canvas;
        if (canvas2 != null) {
            canvas2.setBitmap(null);
        }

        Bitmap bitmap = this.faceBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }

        this.faceBitmap = null;

        Bitmap bitmap2 = this.canvasBitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
        }

        this.canvasBitmap = null;
        this.canvas = null;
        // Null checks make a second call, or a call before startDrawing, harmless.
        application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        this.lastMinute = -1;
    }
}
