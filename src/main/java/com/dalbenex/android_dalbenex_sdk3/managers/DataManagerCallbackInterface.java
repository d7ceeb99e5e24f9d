package com.dalbenex.android_dalbenex_sdk3.managers;

import android.support.annotation.Nullable;

/**
 * Interface representation so that we don't have to have a class implement a callback if it only wants like one method and can add "{}" at
 * the end of the other methods.
 */
public interface DataManagerCallbackInterface<T> {
    /**
     * Handle initial data. Maybe if there is something in the local db and you want to pre-populate the UI
     * @param t the initial data
     */
    void onInitialData(T t);

    /**
     * After background processing, most likely refresh the UI
     * @param data the processed data
     */
    void onBackgroundTasksComplete(T data);

    /**
     * Something went wrong. maybe error message and a callback to retry
     */
    void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback);

}
