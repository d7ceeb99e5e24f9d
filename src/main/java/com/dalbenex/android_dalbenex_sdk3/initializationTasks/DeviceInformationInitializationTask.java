/*
 * Fills in the device type, manufacturer and model headers held by the shared
 * DefaultRestHeadersFusedDataManager, but only those still empty, so values a mobile application
 * set beforehand are kept. Each header is checked and filled on its own: the type gets a fixed
 * string, while manufacturer and model come from android.os.Build. The task runs synchronously and
 * has no failure path, so it always ends COMPLETE.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import android.os.Build;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Initialization task to set device information headers, if not already set manually
 * by a mobile application
 */
public class DeviceInformationInitializationTask extends InitializationTask {

    /**
     * Value written as the device type whenever that header is empty; it is assigned once in the
     * constructor and never changes.
     */
    private final String hardcodedDeviceType;
    private static final String DEVICE_INFO_TASK = "DeviceInformationInitializationTask";

    public DeviceInformationInitializationTask() {
        this.hardcodedDeviceType  = "AndroidPhone";
    }

    @Override
    public void startTask() {

        // begin task - should always be successful
        super.setStatus(Status.IN_PROGRESS);

        DefaultRestHeadersFusedDataManager defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance();

        // A header counts as already set only when StringUtils.isEmpty rejects its current value.
        boolean deviceTypeAlreadySet = !StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getDeviceTypeFromDefaultHeaders());
        boolean deviceManufacturerAlreadySet = !StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getDeviceManufacturer());
        boolean deviceModelNumberAlreadySet = !StringUtils.isEmpty(defaultRestHeadersFusedDataManager.getDeviceModelNumber());

        // if all headers have already been set, don't mess with them
        if (deviceTypeAlreadySet && deviceManufacturerAlreadySet && deviceModelNumberAlreadySet) {
            super.setStatus(Status.COMPLETE);
            return;
        }

        // Headers are filled independently: if an app set only the manufacturer, the type becomes
        // the fixed string, the model becomes Build.MODEL and the manufacturer is left untouched.
        if (!deviceTypeAlreadySet) {
            defaultRestHeadersFusedDataManager.setDeviceType(hardcodedDeviceType);
        }

        if (!deviceManufacturerAlreadySet) {
            defaultRestHeadersFusedDataManager.setDeviceManufacturer(Build.MANUFACTURER);
        }

        if (!deviceModelNumberAlreadySet) {
            defaultRestHeadersFusedDataManager.setDeviceModelNumber(Build.MODEL);
        }

        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return DEVICE_INFO_TASK;
    }
}
