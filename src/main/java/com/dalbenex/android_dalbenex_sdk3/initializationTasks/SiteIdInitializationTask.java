package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Initialization task that checks for a site ID, logging an error if none is found in the token
 */
public class SiteIdInitializationTask extends InitializationTask {

    private static final String SITE_ID_TASK = "SiteIdInitializationTask";
    private static final String TAG = "SiteIdInitializationTask";

    public SiteIdInitializationTask() {
    }

    @Override
    public void startTask() {

        // begin task
        super.setStatus(Status.IN_PROGRESS);

        DefaultRestHeadersFusedDataManager defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance();

        // if the siteId is already set, don't do anything
        if (!StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getSiteId())) {
            // A site ID already in the default headers wins; the token is not consulted.
            super.setStatus(Status.COMPLETE);
            return;
        }

        String siteId = StoreTokenFusedDataManager.getInstance().getSiteIdFromToken();

        if (StringUtils.isEmpty(siteId)) {
            // A missing site ID is only logged; the task still completes, and network-based tasks
            // check the token themselves.
            FanLog.e(TAG, "empty site ID found in token");
        }

        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return SITE_ID_TASK;
    }
}
