/*
 * Runs the site-settings step of initialization. startTask marks the task in progress, then falls
 * back to NEEDS_STARTING when the base class reports that network work can't run yet. Otherwise it
 * asks the site settings data manager to load the settings from the API. The callback sets the
 * final status: COMPLETE on success, or ERROR after posting an InitializationErrorEvent tagged
 * with the task name and logging the message.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.eventbus.BusProvider;

public class SiteSettingsInitializationTask extends InitializationTask {

    private static final String SITE_SETTINGS_INITIALIZATION_TASK = "SiteSettingsInitializationTask";

    public SiteSettingsInitializationTask() {

    }

    //region Initialization Task Methods
    @Override
    public synchronized void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        // Resetting to NEEDS_STARTING rather than ERROR leaves the task able to be started again
        // later.
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        final SiteSettingsFusedDataManager siteSettingsFusedDataManager = SiteSettingsFusedDataManager.getInstance();
        siteSettingsFusedDataManager.getSiteSettingsFromApi(new DataManagerCallback() {
            @Override
            public void onBackgroundTasksComplete(Object object) {
                setStatus(Status.COMPLETE);
            }

            @Override
            public void onError(String friendlyErrorMessage, RetryOnErrorCallback callback) {
                BusProvider.getInstance().postOnUiThread(new InitializationErrorEvent(friendlyErrorMessage, SITE_SETTINGS_INITIALIZATION_TASK));

                FanLog.e(SITE_SETTINGS_INITIALIZATION_TASK, friendlyErrorMessage);
                setStatus(Status.ERROR);
            }
        });
    }

    @Override
    public String getTaskName() {
        return SITE_SETTINGS_INITIALIZATION_TASK;
    }
    //endregion
}
