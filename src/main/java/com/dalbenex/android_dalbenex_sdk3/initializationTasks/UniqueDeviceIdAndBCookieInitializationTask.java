package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Makes sure a device id, its bCookie and a visitor id exist, preferring the Play services
 * advertising id.
 */
public class UniqueDeviceIdAndBCookieInitializationTask extends InitializationTask {

    //region Static Finals
    private static final String TAG = "idAndBcookieTask";
    private static final String DEVICE_ID_TASK = "UniqueDeviceIdAndBCookieInitializationTask";
    //endregion Static Finals

    //region Init Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        DefaultRestHeadersFusedDataManager headersFuseDataManager = DefaultRestHeadersFusedDataManager.getInstance();

        //skip process if device id already exists
        if (!StringUtils.isEmpty(headersFuseDataManager.getNonNetworkDeviceId())
                && StringUtils.notEmpty(headersFuseDataManager.getVisitorId())) {
            // Both ids are already stored, so the Play services lookup is skipped.
            super.setStatus(Status.COMPLETE);
            return;
        }

        AdvertisingIdClient.Info adInfo = null;
        try {
            // This call blocks and throws IllegalStateException on the main thread. Every caught
            // failure leaves adInfo null and falls through to the UUID fallback.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(DalbenexContextManager.getApplicationContext());
        } catch (IOException | GooglePlayServicesNotAvailableException | IllegalStateException | GooglePlayServicesRepairableException e) {
            FanLog.e(TAG, "Unrecoverable error connecting to Google Play services");
        }

        String id = null;
        // The advertising id is used only when the user has not limited ad tracking.
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
            id = adInfo.getId();
        }

        // No Play services, limited tracking or an empty id all end with a random UUID.
        if (StringUtils.isEmpty(id)) {
            FanLog.e(TAG, "Defaulting to UUID for device id");
            id = UUID.randomUUID().toString();
        }

        // The bCookie is derived from this id inside the manager.
        headersFuseDataManager.setNonNetworkDeviceIdAndResultingBCookie(id);
        headersFuseDataManager.setVisitorId(getVisitorId(id));
        super.setStatus(Status.COMPLETE);
    }
    //end region

    /**
     * Returns the device ID if the ID is a UUID; otherwise generates a random one to use as the visitor ID.
     * @return returns the device ID if valid UUID, otherwise generate one
     */
    private String getVisitorId(String id) {
        // An id in UUID form, for example eight, four, four, four and twelve hex digits, is
        // reused; any other id gets a fresh random UUID.
        return isUuid(id) ? id : UUID.randomUUID().toString();
    }

    /**
     * Returns <code>true</code> if it is a proper UUID; <code>false</code> otherwise
     * @param uuid UUID candidate
     * @return <code>true</code> if it is an UUID
     */
    private boolean isUuid(String uuid) {
        // find() rather than matches(), so a string that only contains a UUID also counts as one.
        Pattern uuidMatcher = Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
        boolean hasMatch = uuidMatcher.matcher(uuid).find();
        return hasMatch;
    }

    @Override
    public String getTaskName() {
        return DEVICE_ID_TASK;
    }

}
