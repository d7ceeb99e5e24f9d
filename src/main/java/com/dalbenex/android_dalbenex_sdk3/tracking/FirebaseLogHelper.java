/*
 * Builds the parameter Bundle for one Firebase event and sends it with
 * FirebaseWrapper.doFirebaseLog. The key is fixed at construction, and the put methods return this
 * so calls can be chained before doLogging. Any exception from sending is caught and written with
 * FanLog.v, with the optional exception message appended.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.os.Bundle;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;

public class FirebaseLogHelper {

    private static final String TAG = "FirebaseLogHelper";
    private static final String ERROR_PREPARING_ANALYTICS = "Error preparing FireBase analytics";

    private final Bundle params;
    private final FirebaseManagerSdkInhouseLink.FirebaseLogEventKey eventKey;

    /**
     * Extra text for the failure log only; while it is null, just the generic message is written.
     */
    private String errorMessage;

    public FirebaseLogHelper (FirebaseManagerSdkInhouseLink.FirebaseLogEventKey key) {
        this.eventKey = key;
        this.params = new Bundle();
    }

    /**
     * Boxed parameters in putFloat, putInt and putBoolean let a null value be skipped, leaving the
     * key absent rather than storing a default.
     */
    public FirebaseLogHelper putFloat(String fieldName, Float value) {
        if (value != null) {
            params.putFloat(fieldName, value);
        }
        return this;
    }

    public FirebaseLogHelper putInt(String fieldName, Integer value) {
        if (value != null) {
            params.putInt(fieldName, value);
        }
        return this;
    }

    /**
     * Unlike the boxed puts, a null string is stored under the key as a null entry.
     */
    public FirebaseLogHelper putString(String fieldName, String value) {
        params.putString(fieldName, value);
        return this;
    }

    public FirebaseLogHelper putCharsequence(String fieldName, CharSequence value) {
        params.putCharSequence(fieldName, value);
        return this;
    }

    public FirebaseLogHelper putBoolean(String fieldName, Boolean value) {
        if (value != null) {
            params.putBoolean(fieldName, value);
        }
        return this;
    }

    /**
     * Stored only for the failure log; it is never added to params.
     */
    public FirebaseLogHelper putExceptionMessage(String message) {
        errorMessage = message;
        return this;
    }

    /**
     * Can be called more than once; each call passes the same Bundle, including keys added since
     * the last call.
     */
    public void doLogging() {
        try {
            FirebaseWrapper.doFirebaseLog(eventKey, params);
        } catch (Exception e) {
            if (errorMessage != null) {
                // With message "Department Selected" the text is "Error preparing FireBase
                // analytics, Department Selected".
                FanLog.v(TAG, String.format("%s, %s", ERROR_PREPARING_ANALYTICS, errorMessage), e);
            } else {
                FanLog.v(TAG, ERROR_PREPARING_ANALYTICS, e);
            }
        }
    }
}
