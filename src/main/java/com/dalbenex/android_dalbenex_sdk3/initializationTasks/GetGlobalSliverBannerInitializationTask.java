/*
 * Fetches the global sliver banner settings through GlobalSliverBannerFusedDataManager once a site
 * ID is available. Status moves to COMPLETE only inside the callback, and both success and error
 * end there, so this task never reaches ERROR and posts no error event. Without a site ID it
 * returns to NEEDS_STARTING.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.GlobalSliverBannerFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

/**
 * An initialization task that gets global settings for a sliver banner
 */
public class GetGlobalSliverBannerInitializationTask extends InitializationTask {
    private static final String TASK_NAME = "Get global sliver banner task";

    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);
        // The base class check passes only when the store token yields a non-empty site ID.
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // Until one of these callbacks fires the task stays IN_PROGRESS.
        GlobalSliverBannerFusedDataManager.getInstance().getSliverBanner(true, new DataManagerCallback<CountdownSliverBannerInformation>() {
            @Override
            public void onBackgroundTasksComplete(CountdownSliverBannerInformation data) {
                setStatus(Status.COMPLETE);
            }

            @Override
            public void onError(String message, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                // An error ends the task exactly like success; the message and retry callback are
                // not used.
                setStatus(Status.COMPLETE);
            }
        });
    }

    @Override
    public String getTaskName() {
        return TASK_NAME;
    }
}
