/*
 * Defines an interceptor whose access token can be set from outside and read back.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors;

import android.support.annotation.Nullable;

import okhttp3.Interceptor;

public interface SetTokenInterceptor extends Interceptor {

    void setAccessToken(String accessToken);

    @Nullable
    String getCurrentToken();

}
