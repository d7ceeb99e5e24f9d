/*
 * Declares an interceptor type with a callback for calls rejected as not authorized.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors;

import okhttp3.Interceptor;

public interface ClientAuthErrorInterceptor extends Interceptor {
    interface ErrorHandler {
        void onCallNotAuthorized();
    }
}
