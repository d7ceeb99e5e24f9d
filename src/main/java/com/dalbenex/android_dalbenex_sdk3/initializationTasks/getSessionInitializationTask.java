/*
 * Makes sure a session is available during initialization. startTask migrates any legacy session
 * through the legacy data manager. It then asks the headers manager to fetch a session from the
 * network when none is cached locally. The callback sets COMPLETE on success, or sets ERROR and
 * posts an InitializationErrorEvent on the UI thread on failure.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LegacyDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.eventbus.BusProvider;

public class getSessionInitializationTask extends InitializationTask {

    private static final String TASK_NAME = "getSessionInitializationTask";

    public getSessionInitializationTask() {

    }

    //region Initialization Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        // This branch does not return, so a populated cache still goes through the network check
        // below, which can overwrite COMPLETE with NEEDS_STARTING.
        if (DefaultRestHeadersFusedDataManager.getInstance().isLocalCacheOfSessionPopulated()){
            super.setStatus(Status.COMPLETE);
        }

        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // Runs only once network tasks are allowed, and always before the session fetch.
        LegacyDataManager.getInstance(DalbenexContextManager.getApplicationContext()).migrateSession();

        final DefaultRestHeadersFusedDataManager defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance();
        defaultRestHeadersFusedDataManager.getSessionFromNetworkIfNoCacheExistsLocally(new DataManagerCallback<Void>() {
            @Override
            public void onBackgroundTasksComplete(Void result) {
                setStatus(Status.COMPLETE);

            }

            @Override
            public void onError(String friendlyErrorMessage, @Nullable RetryOnErrorCallback callback) {
                setStatus(Status.ERROR);
                BusProvider.getInstance().postOnUiThread(new InitializationErrorEvent(friendlyErrorMessage, TASK_NAME));
            }
        });
    }

    @Override
    public String getTaskName() {
        return TASK_NAME;
    }
    //endregion
}
