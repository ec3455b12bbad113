/*
 * Draws clock face 0 off the main thread into two square bitmaps sized once from the display.
 * start registers a preference listener, allocates a front and a back bitmap, binds a canvas to
 * the back one and launches Clock0DrawingTask with this ViewModel on the default dispatcher. stop
 * undoes those steps. cachedValue is -1 after construction and after any preference change.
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

import tasks.Clock0DrawingTask;

public final class Clock0ViewModel extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MutableLiveData mutableLiveData;
    public final CommonRepository commonRepository;
    /**
     * Same object as mutableLiveData, so posts to one appear through the other.
     */
    public final MutableLiveData liveData;
    public Bitmap bitmap;
    public Bitmap backBitmap;
    public  final Application application;
    // eagerly calculate size only once at initialization
    public final int size;
    public Canvas canvas;
    /**
     * Set to -1 at construction and on every preference change, whatever the key.
     */
    public int cachedValue;

    public Job drawingJob;

    public Clock0ViewModel(Application application, CommonRepository commonRepository) {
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
        // The file named after the package; stop looks up the same name, so it unregisters from
        // the instance registered here.
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Each bitmap is size × size in ARGB_8888 at 4 bytes a pixel; with size 1000 each takes
        // 4,000,000 bytes, 8,000,000 for the pair.
        this.bitmap = Bitmap.createBitmap(this.size, this.size, config);
        this.backBitmap = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
        Bitmap back = this.backBitmap;
        // The canvas draws only into the back bitmap; the front bitmap has no canvas here.
        this.canvas = new Canvas(back);
        // The job is kept so stop can cancel it. Each start should be paired with a stop, because
        // a second start replaces the bitmaps, canvas and job references without cancelling or
        // recycling the earlier ones.
        this.drawingJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new Clock0DrawingTask(this));
    }

    public final void stop() {
        if (this.drawingJob != null) {
            Job job = this.drawingJob;
            // Cancellation is requested before the bitmaps are recycled.
            job.cancel(null);
        }

        Canvas oldCanvas = this.canvas;
        if (oldCanvas != null) {
            // Detaching the canvas before recycling means it no longer refers to a bitmap about
            // to be recycled.
            oldCanvas.setBitmap(null);
        }

        Bitmap oldBitmap = this.bitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }

        // Nulling after recycling makes a repeated stop find nothing left to release.
        this.bitmap = null;
        oldBitmap = this.backBitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }

        this.backBitmap = null;
        this.canvas = null;

        Application app = this.application;
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any key resets the value, not only keys this clock reads.
        this.cachedValue = -1;
    }

}
