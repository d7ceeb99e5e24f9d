package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.Nullable;

/**
 * Object containing boolean for if a user has/is fingerprint login enabled and an error message [if there is an issue]
 *
 */
public class FingerprintEnabledStatus {
    private boolean isEnabled;
    private String errorMessage;

    /**
     * errorMessage is null when there is no issue. It is independent of isEnabled, so a message
     * may accompany either value.
     */
    public FingerprintEnabledStatus(boolean isEnabled, @Nullable String errorMessage) {
        this.isEnabled = isEnabled;
        this.errorMessage = errorMessage;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

}
