/*
 * Fetches the remote loyalty layout and, in one case, re-signs the user in. A site ID is required;
 * without one the task resets to NEEDS_STARTING. The layout fetch gets a null callback, so it
 * never changes status. Re-sign-in runs only when fan cash login handling is enabled and loyalty
 * has not been seen yet; the task then stays IN_PROGRESS until reSignIn calls back, and both
 * success and error end COMPLETE. In every other case the task completes immediately.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

/**
 * Initialization task that invokes the loyalty call in the SDK
 */
public class LoyaltyInitializationTask extends InitializationTask {

    private static final String LOYALTY_LAYOUT_TASK = "LoyaltyInitializationTask";

    public LoyaltyInitializationTask() {
    }

    @Override
    public void startTask() {
        setStatus(Status.IN_PROGRESS);

        // Same site ID precondition as the other network tasks, checked before any remote call.
        if (!canDoNetworkBasedInitializationTasks()) {
            setStatus(Status.NEEDS_STARTING);
            return;
        }

        // initialize cached loyalty object
        LoyaltyFusedDataManager.getInstance().getRemoteLoyaltyLayout(null);

        // re-sign in the user when fan cash login handling is enabled and loyalty hasn't been seen yet
        if (SiteSettingsFusedDataManager.getInstance().fanCashLoginHandlingEnabled()
                && !PersistedApplicationStateFusedDataManager.getInstance().hasSeenLoyalty()) {

            // Status depends only on this callback; the layout fetch above is not awaited.
            UserFusedDataManager.getInstance().reSignIn(false, new DataManagerCallback<User>() {
                @Override
                public void onBackgroundTasksComplete(User data) {
                    setStatus(Status.COMPLETE);
                }

                @Override
                public void onError(String message, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                    // The callback's message is not logged, only this fixed text, and the task
                    // still ends COMPLETE.
                    FanLog.e(LOYALTY_LAYOUT_TASK, "Error when re-signin User");
                    setStatus(Status.COMPLETE);
                }
            });
        } else {
            // For example, with handling enabled but hasSeenLoyalty true, re-sign-in is skipped
            // and the task finishes at once.
            setStatus(Status.COMPLETE);
        }

    }

    @Override
    public String getTaskName() {
        return LOYALTY_LAYOUT_TASK;
    }
}
