package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi;

import android.support.annotation.NonNull;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Joins ClientAuth to the OkHttp client of an API that needs its access token.
 */
public interface ClientAuthHttpClientLink {

    /**
     * Adds what the client needs to send and refresh the access token, and returns the same builder.
     */
    OkHttpClient.Builder linkClientAuthToBuilder(OkHttpClient.Builder okHttpClientBuilder);

    /**
     * Extra headers for the ClientAuth token calls.
     */
    void updateCallHeaders(@NonNull Map<String, String> headers);
}
