/*
 * Stand-in for Urban Airship 9.x's Autopilot (urbanairship-core, not served). automaticTakeOff
 * reads the manifest meta-data "com.urbanairship.autopilot" naming the Autopilot class, creates it
 * and takes off with its options; UrbanAirshipProvider calls it when the process starts.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Autopilot implements UAirship.OnReadyCallback {

    private static final String TAG = "Autopilot";
    private static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    @Override
    public void onAirshipReady(UAirship airship) {
    }

    /**
     * @return the options to take off with; null takes the defaults
     */
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public static synchronized void automaticTakeOff(Context context) {
        if (UAirship.isFlying()) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        Autopilot autopilot;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (className == null) {
                return;
            }
            autopilot = (Autopilot) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Unable to create the autopilot", e);
            return;
        }
        UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application), autopilot);
    }
}
