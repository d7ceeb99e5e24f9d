/*
 * Loads the interstitial modal from the API through SiteSettingsFusedDataManager once a site ID is
 * available. The task stays IN_PROGRESS until the callback fires, and both success and error set
 * COMPLETE, so it never ends in ERROR.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.InterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

public class GetInterstitialModalInitializationTask extends InitializationTask {
    private static final String TAG = "Get interstitial modal task";

    @Override
    public void startTask() {
        setStatus(Status.IN_PROGRESS);
        // Without a site ID in the store token the task resets to NEEDS_STARTING.
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        SiteSettingsFusedDataManager.getInstance().getInterstitialModalFromApi(new DataManagerCallback<InterstitialModal>() {
                @Override
                public void onBackgroundTasksComplete(InterstitialModal data) {
                    setStatus(Status.COMPLETE);
                }

                @Override
                public void onError(String message, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                    // A failed request still counts as complete; the message and retry callback
                    // are ignored.
                    setStatus(Status.COMPLETE);
                }
            }
        );
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
