package com.dalbenex.android_dalbenex_sdk3.managers;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

/**
 * Basic implementation of a callback which encapsulates various primary states that any callback
 * from a DataManager could go through.
 */
public abstract class DataManagerCallback<T> implements DataManagerCallbackInterface<T> {
    /**
     * probably not what you want, override onBackgroundTaskComplete instead
     */
    @Override
    @CallSuper
    public void onInitialData(T t) {}

    /**
     * What to do after async work has been completed.
     */
    @Override
    public abstract void onBackgroundTasksComplete(T t);

    /**
     * Handle error here
     */
    @Override
    public abstract void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback);

}
