/*
 * Carries one non-null error description for FabricWrapper.logAppError, with public prefix
 * constants that name a feature.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.support.annotation.NonNull;

public class FabricAppErrorEvent extends BaseDalbenexEvent {

    private final String errorString;
    /**
     * Each prefix ends in a colon and a space, so REWARDS_FEATURE_APP_ERROR_KEY + "timeout" reads
     * "Rewards: timeout".
     */
    public static final String REWARDS_FEATURE_APP_ERROR_KEY = "Rewards: ";
    public static final String QR_CODE_FEATURE_APP_ERROR_KEY = "QRCode: ";
    public static final String QA_TEST_FEATURE_APP_ERROR_KEY = "QA Test: ";
    public static final String KILL_SWITCH_FEATURE_APP_ERROR_KEY = "KillSwitch: ";


    public FabricAppErrorEvent(@NonNull String errorString) {
        this.errorString = errorString;
    }

    @NonNull
    public String getErrorString() {
        return errorString;
    }
}
