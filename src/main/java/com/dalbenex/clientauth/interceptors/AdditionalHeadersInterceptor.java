package com.dalbenex.clientauth.interceptors;

import android.support.annotation.NonNull;

import com.dalbenex.clientauth.clientAuth.ClientAuthDefinitionBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers last given to setHeaders to every request. header() replaces any earlier value
 * with the same name.
 */
public class AdditionalHeadersInterceptor implements Interceptor, ClientAuthDefinitionBuilder.HeaderUpdater {
    private volatile Map<String, String> headers = Collections.emptyMap();

    public AdditionalHeadersInterceptor() {
    }

    /**
     * Keeps a copy, so later changes to the caller's map are not seen; null removes all headers.
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(headers));
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request.Builder requestBuilder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(requestBuilder.build());
    }
}
