/*
 * Holds the current access token and writes it onto every outgoing request as the x-frg-ct header
 * in the form Bearer token. The field is volatile, so a token set on one thread is seen by
 * requests on others; if it was never set, String.format writes Bearer null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ClientAuthInterceptor implements SetTokenInterceptor {

    public static final String X_FRG_CT = "x-frg-ct";
    private static final String CT_BEARER_HEADER_TOKEN_FORMAT = "Bearer %s";
    private volatile String accessToken;

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    @Nullable
    public String getCurrentToken() {
        return accessToken;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // header() replaces any earlier x-frg-ct value, so a resent request carries only the
        // newest token.
        return chain.proceed(chain.request()
                                  .newBuilder()
                                  .header(X_FRG_CT, String.format(CT_BEARER_HEADER_TOKEN_FORMAT, accessToken))
                                  .build());
    }
}
