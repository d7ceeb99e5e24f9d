package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Initialization task to set device locale, if not already set manually
 * by a mobile application
 */
public class DeviceLocaleInitializationTask extends InitializationTask {

    private static final String DEVICE_LOCALE_TASK = "DeviceLocaleInitializationTask";

    public DeviceLocaleInitializationTask() {
    }

    @Override
    public void startTask() {

        // begin task - should always be successful
        super.setStatus(Status.IN_PROGRESS);

        DefaultRestHeadersFusedDataManager defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance();

        // An empty locale counts as unset; any non-empty value from the application is kept.
        boolean localeAlreadySet = !StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getDefaultRestHeaders().getLocale());

        // if locale has already been set by the user, don't mess with it
        if (localeAlreadySet) {
            super.setStatus(Status.COMPLETE);
            return;
        }

        if (StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getDefaultRestHeaders().getLocale())) {
            // Falls back to the locale reported by the device through ConfigUtils.
            defaultRestHeadersFusedDataManager.setUserLocale(ConfigUtils.getInstance().getDeviceLocale());
        }

        // Every path ends in COMPLETE, so this task never ends in ERROR.
        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return DEVICE_LOCALE_TASK;
    }
}
