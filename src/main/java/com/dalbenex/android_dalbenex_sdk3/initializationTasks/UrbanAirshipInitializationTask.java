/*
 * Registers the stored bCookie as the Urban Airship named user once a cookie exists.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.UrbanAirshipWrapper;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public class UrbanAirshipInitializationTask extends InitializationTask {

    //region Static Finals
    private static final String TAG = "UAInitializationTask";
    //endregion Static Finals

    //region Init Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        final String bCookie = DefaultRestHeadersFusedDataManager.getInstance().getBCookie();
        // A blank cookie means none is stored yet, so the task returns to NEEDS_STARTING to be
        // retried later instead of registering an empty name.
        if (StringUtils.isBlank(bCookie)) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        UrbanAirshipWrapper.setNamedUser(bCookie);
        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
    //endregion Init Task Methods
}
