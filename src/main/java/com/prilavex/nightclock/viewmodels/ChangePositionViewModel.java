/*
 * Exposes a LiveData pair for a change-position screen. The constructor immediately launches
 * ChangePositionTask with this ViewModel in the ViewModel's scope on the background dispatcher, so
 * the work starts as soon as the ViewModel exists.
 */
package com.prilavex.nightclock.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import coroutines.CoroutineDispatchers;

import kotlinsupport.KotlinSupport;

import lifecyclescope.ViewModelScopeKt;

import repository.CommonRepository;

import tasks.ChangePositionTask;

public final class ChangePositionViewModel extends AndroidViewModel {
    public final MutableLiveData mutableLiveData;
    public final CommonRepository commonRepository;
    public final MutableLiveData liveData;

    public ChangePositionViewModel(Application application, CommonRepository commonRepository) {
        super(application);
        // A null repository fails here, before any field is set or the task launched.
        KotlinSupport.checkNotNullParameter(commonRepository, "commonRepository");
        this.commonRepository = commonRepository;
        this.mutableLiveData = new MutableLiveData();
        // Both fields point to one object, so anything posted to mutableLiveData is seen through
        // liveData.
        this.liveData = this.mutableLiveData;
        KotlinSupport.launch(ViewModelScopeKt.getViewModelScope(this), CoroutineDispatchers.background, new ChangePositionTask(this, null), 2);
    }
}
