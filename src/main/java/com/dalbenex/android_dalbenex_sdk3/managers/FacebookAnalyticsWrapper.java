/*
 * Holds one host-registered analytics link in a static field and forwards each log call to it.
 * Until registerHostApp is called with a non-null link, calls are only logged at info level and
 * then dropped.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.os.Bundle;

import com.dalbenex.android_dalbenex_sdk3.FanLog;

/**
 * Static wrapper that forwards analytics logging to the link registered by the host app
 */
public class FacebookAnalyticsWrapper {
    private static final String TAG = "FbAnalyticsWrapper";

    private static FacebookAnalyticsManagerSdkInhouseLink facebookAnalyticsManagerInhouseLink;

    public static void registerHostApp(final FacebookAnalyticsManagerSdkInhouseLink link) {
        // A later registration replaces the earlier one, and passing null turns forwarding off.
        facebookAnalyticsManagerInhouseLink = link;
    }

    public static void doFacebookAnalyticsLog(final FacebookAnalyticsManagerSdkInhouseLink.FacebookAnalyticsEventKey eventType, final double amount, final Bundle analyticsContext) {
        if(facebookAnalyticsManagerInhouseLink == null) {
            FanLog.i(TAG, "facebook analytics link was null, unable to do log");
            return;
        }
        facebookAnalyticsManagerInhouseLink.doFacebookAnalyticsLogging(eventType, amount, analyticsContext);
    }
}
