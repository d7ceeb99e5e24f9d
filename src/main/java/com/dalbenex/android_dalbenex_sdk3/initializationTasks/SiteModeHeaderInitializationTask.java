package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Sets site-mode in default rest headers, if a site mode has been statically set.
 */
public class SiteModeHeaderInitializationTask extends InitializationTask {

    private final static String TAG = "Site mode init";

    /**
     * Static so it can be set before a task instance runs; read when startTask executes.
     */
    private static String siteMode;

    @Override
    public void startTask() {

        // begin task - should always be successful
        if (!StringUtils.isEmpty(siteMode)) {
            DefaultRestHeadersFusedDataManager.getInstance().setSiteMode(siteMode);
        }

        // Completes whether or not a site mode was set.
        setStatus(Status.COMPLETE);
    }

    public static void setSiteMode(String siteMode) {
        SiteModeHeaderInitializationTask.siteMode = siteMode;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
