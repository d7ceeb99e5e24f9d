/*
 * Records one 401 retry step, keeping only the enum constant's name as a string, for
 * FabricWrapper.log401RetryEvent.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class Fabric401RetryEvent extends BaseDalbenexEvent{
    private String type;

    public enum RetryType {
        SSO_Attempt,
        SSO_Failure,
        Credential_Attempt,
        Credential_Failure
    }

    public Fabric401RetryEvent(RetryType retryType) {
        // name() returns the constant as declared, so SSO_Failure gives "SSO_Failure"; a null
        // retryType throws NullPointerException.
        this.type = retryType.name();
    }

    public String getType() {
        return type;
    }
}
