package com.dalbenex.android_dalbenex_sdk3;

import okhttp3.OkHttpClient;

/**
 * Debug-build network inspection. Stetho is not part of this build, so nothing is added to the
 * client and the log says so.
 */
public class StethoUtils {
    private static final String TAG = "StethoUtils";

    private StethoUtils() {

    }

    public static void addStethoInterceptor(OkHttpClient.Builder builder) {
        FanLog.i(TAG, "Stetho is not available; no network inspection interceptor added");
    }
}
