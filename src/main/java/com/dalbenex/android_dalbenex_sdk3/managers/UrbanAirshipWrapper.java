/*
 * Holds one statically registered link and forwards named-user calls to it; registering again
 * replaces the earlier link.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

public class UrbanAirshipWrapper {

    private static final String TAG = "FacebookSignInWrapper";
    private static UrbanAirshipManagerSdkInhouseLink urbanAirshipInManagerSdkInhouseLink;

    public static void registerHostApp(UrbanAirshipManagerSdkInhouseLink clazz) {
        urbanAirshipInManagerSdkInhouseLink = clazz;
    }

    public static void setNamedUser(String email) {
        // Calls made before any link is registered are silently dropped.
        if (urbanAirshipInManagerSdkInhouseLink != null) {
            urbanAirshipInManagerSdkInhouseLink.setNamedUser(email);
        }
    }
}
