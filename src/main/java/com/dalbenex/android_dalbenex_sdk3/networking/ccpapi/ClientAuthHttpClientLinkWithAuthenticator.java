/*
 * Connects client authentication to an OkHttp client. One interceptor stamps the current access
 * token on each request, and an outer one watches for 403 responses, refreshes the token and
 * resends the request once. The token lives in addTokenInterceptor and starts as Unset. Because
 * the authenticator is added first, its resend passes through the token interceptor again and
 * picks up the newest token. The constructor taking an API definition builds its own ClientAuth,
 * restores a saved client token and id, and persists new ones through the marshaller.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors.ClientAuthInterceptor;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors.SetTokenInterceptor;
import com.dalbenex.android_dalbenex_sdk3.security.ClientAuthMarshaller;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.clientauth.ClientAuth;
import com.dalbenex.clientauth.exceptions.ClientAuthException;
import com.dalbenex.clientauth.models.response.AccessTokenData;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClientAuthHttpClientLinkWithAuthenticator implements ClientAuthHttpClientLink {

    private final SetTokenInterceptor addTokenInterceptor;
    private final ClientAuthAuthInterceptor authenticator;
    private final ClientAuth clientAuth;

    private static final String UNSET_ACCESS_TOKEN_VALUE = "Unset";

    /**
     * Static, so token refreshes and resends are serialized across every instance in the process,
     * not just this one.
     */
    private static final Object lock = new Object();

    /**
     * Persists each new client token and id that ClientAuth reports through the given marshaller,
     * token first.
     */
    abstract static class ClientTokenCallback implements ClientAuth.ClientAuthCallback {

        private final ClientAuthMarshaller marshaller;

        protected ClientTokenCallback(ClientAuthMarshaller marshaller) {

            this.marshaller = marshaller;
        }

        @Override
        public void onNewClientToken(String token, String clientId) {
            setAndStoreClientToken(token);
            setAndStoreClientId(clientId);
        }

        private void setAndStoreClientToken(String token) {
            marshaller.setClientToken(token);
        }

        private void setAndStoreClientId(String id) {
            marshaller.setClientId(id);
        }
    }


    public ClientAuthHttpClientLinkWithAuthenticator(ClientAuth clientAuth) {
        addTokenInterceptor = new ClientAuthInterceptor();
        authenticator = new ClientAuthAuthInterceptor();
        this.clientAuth = clientAuth;
        init();
    }

    @VisibleForTesting
    public ClientAuthHttpClientLinkWithAuthenticator(ClientAuth clientAuth, SetTokenInterceptor addTokenInterceptor) {

        this.clientAuth = clientAuth;
        this.addTokenInterceptor = addTokenInterceptor;
        authenticator = new ClientAuthAuthInterceptor();
        init();
    }

    public ClientAuthHttpClientLinkWithAuthenticator(CcpApiDefinition ccpApiDefinition,
                                                     ClientAuthMarshaller clientAuthMarshaller) {
        addTokenInterceptor = new ClientAuthInterceptor();
        authenticator = new ClientAuthAuthInterceptor();
        ClientAuth.ClientAuthCallback callback = getNewClientAuthCallback(clientAuthMarshaller);
        clientAuth = new ClientAuth(ccpApiDefinition.getCcpApiHost(),
                                    ccpApiDefinition.getApplicationId(),
                                    ccpApiDefinition.getApplicationKey(),
                                    ccpApiDefinition.getAppSecret(),
                                    callback);

        // A saved token is restored only when both token and id are non-empty; otherwise
        // ClientAuth starts without one.
        String currentClientToken = clientAuthMarshaller.getClientToken();
        String currentClientId = clientAuthMarshaller.getClientId();

        if (StringUtils.notEmpty(currentClientToken) && StringUtils.notEmpty(currentClientId)) {
            clientAuth.setClientToken(currentClientToken, currentClientId);
        }

        init();
    }

    /**
     * Every constructor calls this, so requests carry Bearer Unset until the first refresh stores
     * a real token.
     */
    private void init() {
        addTokenInterceptor.setAccessToken(UNSET_ACCESS_TOKEN_VALUE);
    }

    @NonNull
    @VisibleForTesting
    ClientAuth.ClientAuthCallback getNewClientAuthCallback(final ClientAuthMarshaller marshaller) {
        return new ClientTokenCallback(marshaller) {
        };
    }

    @Override
    public OkHttpClient.Builder linkClientAuthToBuilder(OkHttpClient.Builder okHttpClientBuilder) {
        // Order matters: the authenticator is added before the token interceptor, so its
        // chain.proceed calls, the resend included, go through the token interceptor and get the
        // current token header.
        okHttpClientBuilder.addInterceptor(authenticator);
        okHttpClientBuilder.addInterceptor(addTokenInterceptor);
        return okHttpClientBuilder;
    }

    @Override
    public void updateCallHeaders(@NonNull Map<String, String> headers) {
        clientAuth.addHeaders(headers);
    }

    /**
     * Turns a 403 into a token refresh plus one resend; a refresh that cannot get a token ends as
     * a 401 built from the 403 response.
     */
    private class ClientAuthAuthInterceptor implements Interceptor {

        private Request initialRequest;

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            if (response.code() == 403) {
                try {
                    response = authenticateAndRetry(chain, response);
                } catch (ClientAuth.AccessTokenRetrieveException e) {
                    // The 403 response is rebuilt with code 401, keeping its body and headers.
                    response = response.newBuilder()
                                       .code(401)
                                       .build();
                }
            }

            return response;
        }

        @NonNull
        private Response authenticateAndRetry(Chain chain, Response response) throws IOException {
            synchronized (lock) {
                // The request that produced the response, after the later token interceptor ran,
                // so it carries the x-frg-ct header that the check below reads; chain.request()
                // here would lack it.
                initialRequest = response.request();

                boolean doRetry = true;

                // Only refresh when the rejected request carried the current token
                if (doesRequestHeadersHaveKeyValue(ClientAuthInterceptor.X_FRG_CT,
                                                   addTokenInterceptor.getCurrentToken())) {
                    // Example: a request went out as Bearer t1 while another thread held the lock
                    // and refreshed to t2; t2 is not in Bearer t1, so no second refresh happens
                    // and the request is just resent with t2.
                    doRetry = getNewToken();
                }

                // When a refresh fails, doRetry is false and the original 403 is returned without
                // a resend.
                if (doRetry) {
                    // Header values are replaced by the token interceptor further down, so the
                    // retry carries the current token. The rejected response is closed first.
                    response.close();
                    response = chain.proceed(initialRequest);
                }

            }
            return response;
        }

        /**
         * Returns true only when a refresh produced token data, and then stores its access token.
         */
        private boolean getNewToken() {
            boolean changed = false;

            AccessTokenData accessTokenData = refreshAccessTokenOrNull();
            if (accessTokenData != null) {
                changed = true;
            }

            if (changed) {
                addTokenInterceptor.setAccessToken(accessTokenData.getAccessToken());
            }

            return changed;
        }

        @Nullable
        private AccessTokenData refreshAccessTokenOrNull() {
            AccessTokenData accessTokenData = null;

            try {
                accessTokenData = clientAuth.forceAccessTokenRefresh();
            } catch (ClientAuth.AccessTokenRetrieveException e) {
                clientAuth.setClientToken(null, null);
                accessTokenData = clientAuth.forceAccessTokenRefresh();
            } catch (ClientAuthException e) {
                // Refresh failed; null is returned
            }

            return accessTokenData;
        }

        /**
         * Checks only the first value of the header in initialRequest, by substring, so Bearer abc
         * matches the token abc; a null token never matches.
         */
        private boolean doesRequestHeadersHaveKeyValue(String key, String toFind) {

            List<String> headers = initialRequest.headers(key);
            if (headers != null) {
                if (headers.size() > 0) {
                    String headerValueReturned = headers.get(0);
                    return toFind != null && headerValueReturned.contains(toFind);
                }
            }
            return false;
        }
    }

}
