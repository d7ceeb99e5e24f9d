/*
 * Implemented by the host app to receive a named-user identifier.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

public interface UrbanAirshipManagerSdkInhouseLink {
    void setNamedUser(String userId);
}
