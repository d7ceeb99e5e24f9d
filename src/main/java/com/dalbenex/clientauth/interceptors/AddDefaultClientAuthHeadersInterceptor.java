/*
 * Adds three headers to every request that passes through it: a JSON content type, the app id
 * given at construction, and a request code. The request code is a new random UUID string
 * generated on each intercept. The request is rebuilt with these headers and passed down the
 * chain.
 */
package com.dalbenex.clientauth.interceptors;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddDefaultClientAuthHeadersInterceptor implements Interceptor {
    private final static String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private final static String CONTENT_TYPE_ACCEPTED = "application/json";
    private final static String APP_ID_HEADER_NAME = "X-FRG-AI";
    private final static String RC_HEADER_NAME = "X-FRG-RC";
    private final String appId;

    public AddDefaultClientAuthHeadersInterceptor(String appId) {
        this.appId = appId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Generated per intercepted request, so no two requests share a request code.
        final String requestUuid = getUUIDRc();

        // header() replaces any existing value with the same name rather than adding a second one.
        Request modifiedRequest = chain.request().newBuilder()
                .header(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_ACCEPTED)
                .header(APP_ID_HEADER_NAME, appId)
                .header(RC_HEADER_NAME, requestUuid)
                .build();

        return chain.proceed(modifiedRequest);
    }

    @NonNull
    private String getUUIDRc() {return UUID.randomUUID().toString();}

    /**
     * Unused alternative to getUUIDRc that produces a random hexadecimal request code.
     */
    private String getRandomIntRc() {
        final byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return new BigInteger(bytes).toString(16);
    }
}
