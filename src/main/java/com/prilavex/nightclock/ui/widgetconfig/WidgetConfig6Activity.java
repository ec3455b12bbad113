/*
 * Configures one home-screen widget around a lazily created Clock6ViewModel. initViews observes
 * the view model's state and wires the buttons, initData starts its drawing and may show an ad,
 * and onDestroy releases it. The injected commonRepository must be assigned before the getter or
 * initData runs, or they throw. Done returns RESULT_OK with the widget id when one is known, calls
 * WidgetUpdater.updateAll and closes the activity. Cancel only closes it, and Settings calls
 * openSettings without closing.
 */
package com.prilavex.nightclock.ui.widgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;

import com.prilavex.nightclock.R;

import appwidget.WidgetUpdater;

import androidx.viewbinding.ViewBinding;

import callbacks.ActivityProducer;
import callbacks.ExtrasProducer;
import callbacks.ObserverAdapter;

import kotlin.jvm.internal.Intrinsics;

import configbase.BaseWidgetConfigActivity;
import configbase.SettingsCallback;

import databinding.WidgetConfigBinding;

import handlers.ActivityAction;

import kotlin.jvm.JvmClassMappingKt;

import repository.CommonRepository;

import com.prilavex.nightclock.viewmodels.Clock6ViewModel;

public final class WidgetConfig6Activity extends BaseWidgetConfigActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Null until assigned from outside. Until then, reads through getCommonRepository or initData
     * throw UninitializedPropertyAccessException.
     */
    public CommonRepository commonRepository;

    /**
     * Creates the view model on the first getValue call and reuses it afterwards, so initViews,
     * initData and onDestroy all share one instance.
     */
    public final ViewModelLazy viewModel;

    public WidgetConfig6Activity() {
        super(10);
        ActivityProducer factoryProducer = new ActivityProducer(this, 28);
        this.viewModel = new ViewModelLazy(
                JvmClassMappingKt.getKotlinClass(Clock6ViewModel.class),
                new ActivityProducer(this, 29),
                factoryProducer,
                new ExtrasProducer(this, 14)
        );
    }

    @Override
    public final CommonRepository getCommonRepository() {
        CommonRepository repository = this.commonRepository;
        if (repository != null) {
            return repository;
        }
        Intrinsics.throwUninitializedPropertyAccessException("commonRepository");
        throw null;
    }

    /**
     * The casts hold only because inflateBinding returns a WidgetConfigBinding. All three buttons
     * share this activity's onClick.
     */
    @Override
    public final void initViews() {
        Clock6ViewModel viewModel = (Clock6ViewModel) this.viewModel.getValue();
        SettingsCallback callback = new SettingsCallback(this, 0);
        ObserverAdapter observer = new ObserverAdapter(29, callback);
        viewModel.state.observe(this, observer);
        ((WidgetConfigBinding) getBinding()).btnSettings.setOnClickListener(this);
        ((WidgetConfigBinding) getBinding()).btnDone.setOnClickListener(this);
        ((WidgetConfigBinding) getBinding()).btnCancel.setOnClickListener(this);
    }

    @Override
    public final void initData() {
        ((Clock6ViewModel) this.viewModel.getValue()).startDrawing();
        CommonRepository repository = this.commonRepository;
        if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("commonRepository");
            throw null;
        }
        // An ad is shown only when no purchase is recorded. Drawing has already started in either
        // case.
        if (!repository.purchase.isPurchased()) {
            showAd(new ActivityAction(this, 28));
        }
    }

    @Override
    public final ViewBinding inflateBinding() {
        return WidgetConfigBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onClick(View view) {
        // Boxing the id lets a null view give a null id, which matches no branch, so that click is
        // ignored.
        Integer id = view != null ? view.getId() : null;
        if (id == null || id != R.id.btnSettings) {
            if (id != null && id == R.id.btnDone) {
                Intent intent;
                Number widgetId = this.appWidgetId;
                if(widgetId != null) {
                    intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
                    // The extra names the widget this result confirms, and without an id
                    // no result is set.
                    setResult(RESULT_OK, intent);
                }
                // Runs even when appWidgetId is null, so the widgets refresh whether or not a
                // result was set.
                WidgetUpdater.updateAll(this);
                finish();
            } else if(id != null && id == R.id.btnCancel) {
                // No result is set here, so unless one was set earlier, Android reports
                // RESULT_CANCELED to the caller.
                finish();
            }
        } else {
            openSettings();
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with startDrawing in initData.
        super.onDestroy();
        ((Clock6ViewModel) this.viewModel.getValue()).releaseResources();
    }
}
