/*
 * Describes a failed call with a non-null error text, a numeric code and a call type string,
 * delivered by FabricWrapper.logMapiError to mapiErrorEvent.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.support.annotation.NonNull;

public class FabricMapiErrorEvent extends BaseDalbenexEvent {

    private final String errorString;
    private final String callType;
    private final int errorCode;

    public FabricMapiErrorEvent(@NonNull String errorString, int errorCode, String callType) {
        this.errorString = errorString;
        this.errorCode = errorCode;
        // Only errorString is marked @NonNull; callType carries no such marking.
        this.callType = callType;
    }

    @NonNull
    public String getErrorString() {
        return errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCallType() {
        return callType;
    }
}
