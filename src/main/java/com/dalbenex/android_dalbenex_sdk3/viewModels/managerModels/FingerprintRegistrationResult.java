/*
 * Carries the outcome of a fingerprint registration as an int status code plus an optional error
 * message, both fixed at construction.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FingerprintRegistrationResult {
    private final int status;
    private final String errorMessage;

    public FingerprintRegistrationResult(@Status int status, @Nullable String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * SOURCE retention lets lint flag any status other than FAILURE (1) or SUCCESS (2) at build
     * time, but nothing checks the value at run time.
     */
    @IntDef({Status.SUCCESS, Status.FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int FAILURE = 1;
        int SUCCESS = 2;
    }
}
