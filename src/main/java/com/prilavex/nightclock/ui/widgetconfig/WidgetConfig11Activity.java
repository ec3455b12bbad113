/*
 * Configuration screen for a clock home-screen widget driven by Clock11ViewModel, filling in hooks
 * declared by BaseWidgetConfigActivity. initViews observes the view model's liveData and routes
 * three buttons to onClick, initData starts the view model and may request an ad, and onDestroy
 * stops it again. Done returns the widget id as a successful result, refreshes all widgets through
 * WidgetUpdater and closes the screen.
 */
package com.prilavex.nightclock.ui.widgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;

import com.prilavex.nightclock.R;

import helpers.ActivityFunction;
import helpers.FactoryFunction;
import helpers.ResultObserver;

import configbase.BaseWidgetConfigActivity;

import com.prilavex.nightclock.viewmodels.Clock11ViewModel;

import appwidget.WidgetUpdater;

import kotlin.jvm.JvmClassMappingKt;

import callbacks.ObserverCallback;
import callbacks.ReadyCallback;

import databinding.WidgetConfigBinding;

import androidx.viewbinding.ViewBinding;

import repository.CommonRepository;

public final class WidgetConfig11Activity extends BaseWidgetConfigActivity implements View.OnClickListener {
    public static final int DEFAULT_WIDGET_TYPE = 0;

    // Lazily created view model: store producer, factory producer, creation extras producer
    public final ViewModelLazy viewModel = new ViewModelLazy(
            JvmClassMappingKt.getKotlinClass(Clock11ViewModel.class),
            new ActivityFunction(
                    this,
                    13
            ),
            new ActivityFunction(
                    this,
                    12
            ),
            new FactoryFunction(
                    this,
                    6
            )
    );

    /**
     * Must be assigned before initData runs, which reads adManager from it without a null check.
     */
    public CommonRepository commonRepository;

    public WidgetConfig11Activity() {
        super(2);
    }

    @Override
    public final CommonRepository getCommonRepository() {
        return commonRepository;
    }

    /**
     * Observing with this activity as LifecycleOwner means updates arrive only while it is
     * started, and the observer is dropped on destroy; the first getValue() call creates the view
     * model.
     */
    @Override
    public final void initViews() {
        ((Clock11ViewModel) viewModel.getValue()).liveData.observe(this, new ResultObserver(
                21,
                new ObserverCallback(
                        this,
                        22
                )
        ));

        ((WidgetConfigBinding) getBinding()).btnSettings.setOnClickListener(this);
        ((WidgetConfigBinding) getBinding()).btnDone.setOnClickListener(this);
        ((WidgetConfigBinding) getBinding()).btnCancel.setOnClickListener(this);
    }

    @Override
    public final void initData() {
        ((Clock11ViewModel) viewModel.getValue()).start();

        // The ad request is made only when shouldShowAd() returns false.
        if (!commonRepository.adManager.shouldShowAd()) {
            showAd(new ReadyCallback(
                    this,
                    20
            ));
        }
    }

    /**
     * initViews casts getBinding() to WidgetConfigBinding, so this must keep returning that
     * type.
     */
    @Override
    public final ViewBinding inflateBinding() {
        return WidgetConfigBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onClick(View v) {
        Integer id = v != null ? v.getId() : null;
        // Each id comparison comes after a null check, because comparing an Integer with an int
        // unboxes it and would throw on null; a null view therefore does nothing.
        if (id == null || id != R.id.btnSettings) {
            if (id == null || id != R.id.btnDone) {
                if (id != null && id == R.id.btnCancel) {
                    finish();
                }
            } else {
                // The extra tells the widget host which widget was configured; with a null
                // appWidgetId no result is set, yet widgets are still refreshed and the screen
                // still closes.
                if (appWidgetId != null) {
                    Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, resultValue);
                }
                WidgetUpdater.updateAll(this);
                finish();
            }
        } else {
            // Unlike Done and Cancel, Settings does not call finish.
            openSettings();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ((Clock11ViewModel) viewModel.getValue()).stop();
    }
}
