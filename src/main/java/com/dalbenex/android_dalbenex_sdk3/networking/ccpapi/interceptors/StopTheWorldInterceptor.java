/*
 * Defines an interceptor that can be paused, started or stopped for requests.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors;

import okhttp3.Interceptor;

public interface StopTheWorldInterceptor extends Interceptor {

    void pause();
    void start();
    void stop();
}
