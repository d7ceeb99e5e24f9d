/*
 * Builds the Retrofit API definition that talks to the authentication host. Each build gets a new
 * OkHttp client with two request interceptors: one that applies caller-supplied extra headers, and
 * one that stamps the default headers carrying the app id. The extra-headers interceptor is
 * created once per builder and shared by every client it builds. Callers reach it through
 * getHeaderUpdater, so a header change reaches clients that were built earlier. When the host
 * contains one of the listed internal names, the client is also given a TLS socket factory backed
 * by the platform's default trust manager.
 */
package com.dalbenex.clientauth.clientAuth;

import android.support.annotation.NonNull;

import com.dalbenex.clientauth.interceptors.AddDefaultClientAuthHeadersInterceptor;
import com.dalbenex.clientauth.interceptors.AdditionalHeadersInterceptor;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientAuthDefinitionBuilder {
    /* Internal hosts whose connections use the platform's default certificate and hostname checks */
    private static final String[] KNOWN_INTERNAL_HOSTNAMES = new String[]{
            "api.internal-beta.example",
            "stable-api.qa.internal.example",
            "stable-api.dev.internal.example"
    };
    private final String host;
    private final String appId;
    /**
     * Created once in the constructor and reused by each client from buildApiDefinition, so
     * headers set through it apply to all of them.
     */
    private AdditionalHeadersInterceptor additionalHeadersInterceptor;

    ClientAuthDefinitionBuilder(String host, String appId) {
        this.host = host;
        this.appId = appId;
        this.additionalHeadersInterceptor = new AdditionalHeadersInterceptor();
    }

    /**
     * Returns the interceptor object itself. Setting headers here changes the next requests of
     * clients that already exist, not only those built later.
     */
    public HeaderUpdater getHeaderUpdater() {
        return additionalHeadersInterceptor;
    }

    public interface HeaderUpdater {
        void setHeaders(Map<String, String> headers);
    }


    /**
     * Each call builds a fresh OkHttpClient and Retrofit instance. Only the additional-headers
     * interceptor is carried over between calls.
     */
    public ClientAuthApiDefinition buildApiDefinition() {
        return buildRetrofit().create(ClientAuthApiDefinition.class);
    }

    @NonNull
    private Retrofit buildRetrofit() {
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        final OkHttpClient okHttpClient = buildOkHttpClient();

        // Retrofit rejects a base URL whose path does not end in "/", so host must be a full URL
        // in that form.
        retrofitBuilder
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient);

        return retrofitBuilder.build();
    }

    private OkHttpClient buildOkHttpClient() {
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        for (final String knownHostname : KNOWN_INTERNAL_HOSTNAMES) {
            if (host.contains(knownHostname)) {
                addOverlyTrustingSSLCert(clientBuilder);
            }
        }

        // Application interceptors run in the order they are added. The default-headers
        // interceptor runs second and uses header(), which replaces values. So its Content-Type
        // and app-id headers win over extra headers of the same name.
        clientBuilder.addInterceptor(additionalHeadersInterceptor);
        clientBuilder.addInterceptor(new AddDefaultClientAuthHeadersInterceptor(appId));
        return clientBuilder.build();
    }

    @Deprecated()
    private OkHttpClient.Builder addOverlyTrustingSSLCert(final OkHttpClient.Builder okBuilder) {
        try {
            // Create the SSLSocketFactory using the platform's default TrustManager.
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificate
            // store.
            trustManagerFactory.init((KeyStore) null);

            X509TrustManager defaultTrustManager = null;
            // Takes the first X509TrustManager that the factory offers; OkHttp needs this type
            // alongside the socket factory.
            for (final TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                throw new AssertionError("No X509TrustManager available");
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is presented, and trust decisions are
            // left to the default trust manager.
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());

            return okBuilder.sslSocketFactory(sslContext.getSocketFactory(), defaultTrustManager);
        } catch (final GeneralSecurityException e) {
            /* These cases should never happen */
            throw new AssertionError(e);
        }
    }

}
