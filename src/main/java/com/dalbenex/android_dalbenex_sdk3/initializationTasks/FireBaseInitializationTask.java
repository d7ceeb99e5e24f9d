/*
 * Requests the current rewards QR code data from Firebase for the site ID carried in the store
 * token, passing the shared listening manager's QR code callback to receive it. With no site ID
 * the task goes back to NEEDS_STARTING instead of ERROR, so it reads as not yet run.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.AppToSdkFirebaseListeningManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Initialization task that gets the rewards QR code from the Firebase back-end service
 */
public class FireBaseInitializationTask extends InitializationTask {

    private static final String TAG = "FireBaseInitializationTask";

    public FireBaseInitializationTask() {
    }

    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        String siteId = StoreTokenFusedDataManager.getInstance().getSiteIdFromToken();
        if (StringUtils.isBlank(siteId)) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        FirebaseWrapper.getCurrentRewardsQrCodeData(siteId, AppToSdkFirebaseListeningManager.getInstance().getQrCodeCallback());

        // Set as soon as getCurrentRewardsQrCodeData returns, without waiting on the QR code
        // callback.
        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
