/*
 * Draws clock face 3 into a front and a back square bitmap sized once from the display. start
 * subscribes to the package-named preferences, creates the bitmaps with a canvas on the back one,
 * and starts Clock3DrawingTask on the default dispatcher inside the ViewModel scope. stop cancels
 * the task, frees both bitmaps and unsubscribes. Any preference change sets cachedValue back to
 * -1.
 */
package com.prilavex.nightclock.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import display.DisplayUtils;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import repository.CommonRepository;

import tasks.Clock3DrawingTask;

public final class Clock3ViewModel extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MutableLiveData mutableLiveData;
    public final CommonRepository commonRepository;
    /**
     * The same object as mutableLiveData under another name.
     */
    public final MutableLiveData liveData;
    public Bitmap bitmap;
    public Bitmap backBitmap;
    public final Application application;
    public final int size;
    public  Canvas canvas;
    /**
     * -1 at construction and after each preference change.
     */
    public int cachedValue;
    public Job drawingJob;

    public Clock3ViewModel(Application application, CommonRepository commonRepository) {
        super(application);
        Intrinsics.checkNotNullParameter(commonRepository, "commonRepository");
        this.application = application;
        this.commonRepository = commonRepository;
        this.size = DisplayUtils.getBitmapSize(application);
        this.cachedValue = -1;
        this.mutableLiveData = new MutableLiveData();
        this.liveData = this.mutableLiveData;
    }

    public final void start() {
        Application app = this.application;
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // stop looks up the same package-named file, so the listener comes off this instance.
        preferences.registerOnSharedPreferenceChangeListener(this);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // 4 bytes a pixel in ARGB_8888, so a side of 500 gives 1,000,000 bytes per bitmap and
        // 2,000,000 for the pair.
        this.bitmap = Bitmap.createBitmap(this.size, this.size, config);
        this.backBitmap = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
        Bitmap back = this.backBitmap;
        // Only the back bitmap is bound to the canvas.
        this.canvas = new Canvas(back);
        // Pair each start with a stop; a second start replaces the job and bitmaps without
        // cancelling or recycling the first ones.
        this.drawingJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new Clock3DrawingTask(this));
    }

    public final void stop() {
        Job job =  this.drawingJob;
        if (job != null) {
            job.cancel(null);
        }

        Canvas oldCanvas = this.canvas;
        if (oldCanvas != null) {
            // Detached before recycling so the canvas refers to no recycled bitmap.
            oldCanvas.setBitmap(null);
        }

        Bitmap oldBitmap = this.bitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }

        // Nulling makes a repeated stop find nothing to recycle.
        this.bitmap = null;
        oldBitmap = this.backBitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }

        this.backBitmap = null;
        this.canvas = null;
        application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        this.cachedValue = -1;
    }

}
