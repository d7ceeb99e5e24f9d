/*
 * Sets up the HTTP clients the SDK uses: a cached Retrofit service, a cached analytics client and
 * plain clients, along with a Picasso builder. Calls from the service client pass through three
 * interceptors in the order they are added. The first adds device and session headers. The second
 * caches any new session the server returns. The third, innermost one queues error tracking for
 * failed responses, asks for a new session on an invalid-order 500, and on a 401 for a signed-in
 * user blocks while it signs the user back in and replays the call. Every builder here starts from
 * getBaseOkHttpBuilder, which adds Stetho and a trust-all certificate setup only on debuggable
 * builds.
 */
package com.dalbenex.android_dalbenex_sdk3.networking;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.StethoUtils;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.DefaultRestHeaders;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.events.SignOut401Event;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AddCouponResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.tracking.Fabric401RetryEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricMapiErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import retrofit2.converter.gson.GsonConverterFactory;
import com.dalbenex.eventbus.BusProvider;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * This is just a holder class for Retrofit DalbenexService implementation
 * (if some building logic is needed all the stuff should be placed here)
 */
public class DalbenexApi {
    private static final String TAG = "DalbenexRestAdapter";

    public static final String DEVICE_MANUFACTURER_HEADER = "F-Manufacturer";
    public static final String DEVICE_MODEL_NUMBER_HEADER = "F-ModelNumber";
    /**
     * Holds the same string as F_SESSION; the interceptors below read and write the session
     * through F_SESSION.
     */
    public static final String SESSION_HEADER = "F-Session";
    public static final String DEVICE_TYPE_HEADER = "F-DeviceType";
    public static final String DEVICE_TYPE_VALUE = "AndroidPhone";
    public static final String DEVICE_LOCALE = "F-Locale";
    public static final String USER_CURRENCY = "F-Currency";
    public static final String F_SESSION = "F-Session";
    public static final String DEVICE_ID = "F-DeviceID";
    public static final String B_COOKIE = "F-BCookie";

    public static final String SITE_ID = "F-SiteID";
    public static final String F_APP_VERSION = "F-AppVersion";


    public static final String SITE_MODE = "X-FRG-SM";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    private static final String URL_SCHEME_HOST_FORMAT = "%s://%s/";
    public static final String PROTOCOL_HTTPS = "https://";

    /**
     * Built lazily by getService and cached until destroy clears it, so the host is read only when
     * the service is built.
     */
    private static DalbenexService dalbenexService;
    /**
     * Built once on the first getOmnitureClient call; the app id passed on later calls is ignored.
     */
    private static OkHttpClient omnitureClient;


    /**
     * Applied only to the client built by getClient; the analytics and basic clients keep OkHttp's
     * default read timeout.
     */
    public static final int READ_TIMEOUT_SECONDS = 20;

    private DalbenexApi() {

    }

    /**
     * Synchronized so two threads cannot race to build separate service instances. Callbacks run
     * one at a time on AsyncTask's serial executor rather than on the main thread.
     */
    public static synchronized DalbenexService getService() {
        if (dalbenexService == null) {
            String baseUrl = getBaseUrl();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(AsyncTask.SERIAL_EXECUTOR)
                    .client(getClient())
                    .build();

            dalbenexService = retrofit.create(DalbenexService.class);
        }
        return dalbenexService;
    }

    public static String getBaseUrl() {
        return String.format(URL_SCHEME_HOST_FORMAT, SCHEME_HTTPS, StoreTokenFusedDataManager.getInstance().getHost());
    }

    /**
     * Only drops the cached service; the next getService call rebuilds it, reading the current
     * host and creating a fresh client and interceptors.
     */
    public static void destroy() {
        dalbenexService = null;
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so AddHeaders is
     * outermost. RefreshSessionCacheInterceptor therefore sees the request with its F-Session
     * header, and it also sees whatever response the error interceptor returns, including a
     * replayed one.
     */
    private static OkHttpClient getClient() {
        OkHttpClient.Builder builder = getBaseOkHttpBuilder();
        builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // App Headers
        builder.addInterceptor(new AddHeaders());
        // Make sure to retrigger the session cache of the SDK
        builder.addInterceptor(new RefreshSessionCacheInterceptor());
        // Tracking and Error Handler
        builder.addInterceptor(new ErrorTrackingAndHandlingInterceptor());

        return builder.build();
    }

    /**
     * The interceptor uses header(), which replaces any existing user-agent, so an id of X sends
     * "fan-analytics|X".
     */
    public static synchronized OkHttpClient getOmnitureClient(final String appIdHeaderString) {
        if (omnitureClient == null) {
            OkHttpClient.Builder builder = getBaseOkHttpBuilder();

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request()
                            .newBuilder()
                            .header("user-agent", "fan-analytics|" + appIdHeaderString)
                            .build());

                    return response;
                }
            });

            omnitureClient = builder.build();
        }
        return omnitureClient;
    }

    /**
     * Keeps the cached session in step with the server: whenever a response carries an F-Session
     * header, that value becomes the session sent by AddHeaders on later calls.
     */
    private static class RefreshSessionCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            String newSessionString = response.headers().get(F_SESSION);

            if (newSessionString != null) {
                // If this was the checkout request, set the current session as
                // previous before setting the new one into the cache
                if (wasCompleteCheckoutCall(request)) {
                    DefaultRestHeadersFusedDataManager.getInstance()
                            .setPreviousSession(request.headers().get(F_SESSION));
                }
                DefaultRestHeadersFusedDataManager.getInstance().setSession(newSessionString);
                // The new session is cached even on a failed response; the failure is only logged
                // as an app error.
                if (!response.isSuccessful()) {
                    String errorText = String.format("New session received with %s code response",
                            response.code());
                    FanLog.w(TAG, errorText);
                    FabricWrapper.logAppError(new FabricAppErrorEvent(errorText));
                }
            }

            return response;
        }

        private boolean wasCompleteCheckoutCall(Request request) {
            // Compares the whole URL text, so a checkout URL with a query string or a trailing
            // slash does not match.
            return request.url().url().toString().endsWith("/v1/api/checkout");
        }
    }

    /**
     * Interceptor with code to handle generic ERROR responses
     * (i.e, errors not handled already by original request callbacks).
     */
    private static class ErrorTrackingAndHandlingInterceptor implements Interceptor {
        /**
         * Per interceptor instance; set through tryStartRetryingSignIn so that only one 401 at a
         * time starts a re-sign-in.
         */
        private volatile boolean isRetryingSignIn;
        /**
         * Passes the result from the re-sign-in callback to the thread waiting in intercept: the
         * replayed response, or the original 401 on failure.
         */
        private Response postResignInApiResponseToReturnInPlaceOforiginal401TriggeringCall;
        /**
         * Static, so shared by every instance; the callback sets it once the result field is
         * filled, and the waiting thread clears it after reading that field.
         */
        private static AtomicBoolean original401TriggeringApiHasBeenRetried = new AtomicBoolean(false);

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();

            final Response response = chain.proceed(request);

            if (!response.isSuccessful()) {
                // peekBody copies up to 6 KiB without consuming the body, so the caller can still
                // read it. A 10,000-byte body yields only its first 6,144 bytes, which Gson may
                // fail to parse; the catch below then logs the failure.
                final String responseString = response.peekBody(6 * 1024).string();
                // Tracking runs on another executor, so building the report never delays the
                // response; any exception while parsing or tracking is logged and dropped.
                ThreadUtils.runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OmnitureEvent error = new OmnitureEvent(DalbenexContextManager.getApplicationContext());
                            HttpUrl url = response.request().url();
                            error.setCurrentPageUrl(url.toString());

                            String couponCode = "";
                            String errorDescription;
                            // The parse model is chosen by a plain substring test: any body
                            // containing "CouponCode" is read as a coupon error, and anything else
                            // as a server error with a hash.
                            if (responseString.contains("CouponCode")) {
                                AddCouponResponse coupon = new Gson().fromJson(responseString, AddCouponResponse.class);
                                errorDescription = coupon.getErrorMessage();
                                couponCode = coupon.getCouponCode();
                                error.setPromotionalCode(couponCode);
                            } else {
                                MapiServerError errorObject = new Gson().fromJson(responseString, MapiServerError.class);
                                String errorHash = errorObject.getErrorHash();
                                errorDescription = errorObject.getErrorDescription();
                                error.setErrorHash(errorHash);
                            }

                            error.setPageType("error");
                            error.setEvents("event51");
                            error.setErrorMessage(errorDescription);

                            List<String> path = url.encodedPathSegments();
                            // The endpoint is the last encoded path segment, so a call to
                            // /v1/api/checkout returning 401 with no coupon gives a page name of
                            // "Error:401:checkout::" followed by the description.
                            String endpoint = path.get(path.size() - 1);
                            error.setPageName(String.format("Error:%s:%s:%s:%s", response.code(), endpoint, couponCode, errorDescription));

                            TrackingManager.track(error);
                            FabricWrapper.logMapiError(new FabricMapiErrorEvent(errorDescription, response.code(), endpoint));
                        } catch (Exception e) {
                            FanLog.e(TAG, "There was a problem preparing the error report", e);
                        }
                    }
                });

                // If the order is invalid, get a new session.
                if (500 == response.code()) {
                    // The 500 body is decoded a second time here, on the calling thread, because
                    // the tracking runnable may not have run yet. A new session is requested only
                    // for the INVALID_ORDER code, and the 500 response is still returned.
                    MapiServerError error = UserFusedDataManager.decodeMapiError(responseString);
                    if (error != null && error.getErrorCode() == MapiErrorCode.INVALID_ORDER.getCode()) {
                        MiscFusedDataManager.getInstance().getNewSession();
                    }
                }

                // On 401, sign out locally for the logout call, otherwise try to sign the user back in.
                if (401 == response.code()) {
                    // A 401 from the logout call only clears local sign-in state and is returned
                    // without any retry.
                    if(request.url().toString().contains("/v1/api/logout")){
                        UserFusedDataManager.getInstance().localSignOutOnLogOut401();
                        return response;
                    }
                    final User signedInUser = UserFusedDataManager.getInstance().getSignedInUser();
                    // With no signed-in user, or while another thread is already re-signing in,
                    // the 401 falls through and is returned unchanged.
                    if (signedInUser == null) {
                        // not logged in user
                    } else if (tryStartRetryingSignIn()) {
                        // Attempt to sign in again.
                        final boolean isSsoAttempt = !StringUtils.isBlank(signedInUser.getSsoId()) && !StringUtils.isBlank(signedInUser.getAccessToken());
                        Fabric401RetryEvent.RetryType retryType = isSsoAttempt ?
                                Fabric401RetryEvent.RetryType.SSO_Attempt :
                                Fabric401RetryEvent.RetryType.Credential_Attempt;

                        FabricWrapper.log401RetryEvent(new Fabric401RetryEvent(retryType));

                        // Sign the user back in.
                        UserFusedDataManager.getInstance().reSignIn(false, new DataManagerCallback<User>() {

                            @Override
                            public void onBackgroundTasksComplete(User lastModelData) {
                                try {
                                    // Relaunch the original call.
                                    Response retriedResponse = chain.proceed(request);
                                    response.body().close();
                                    postResignInApiResponseToReturnInPlaceOforiginal401TriggeringCall = retriedResponse;
                                } catch (IOException e) {
                                    // If this fails, just return the original 401 response
                                    postResignInApiResponseToReturnInPlaceOforiginal401TriggeringCall = response;
                                } finally {
                                    // Releases the wait loop below.
                                    original401TriggeringApiHasBeenRetried.set(true);
                                }
                            }

                            @Override
                            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                // Mimic a sign out, so that the SDK will pop to Login
                                UserFusedDataManager.getInstance().localSignOutOnLogOut401();
                                // Force it here, in case local sign out doesn't post due to there possibly being
                                // No delta in the data.
                                BusProvider.getInstance().postOnUiThread(new SignOut401Event(errorMessage));

                                Fabric401RetryEvent.RetryType retryType = isSsoAttempt ?
                                        Fabric401RetryEvent.RetryType.SSO_Failure :
                                        Fabric401RetryEvent.RetryType.Credential_Failure;

                                FabricWrapper.log401RetryEvent(new Fabric401RetryEvent(retryType));

                                // Just handle it by returning the 401 error.
                                postResignInApiResponseToReturnInPlaceOforiginal401TriggeringCall = response;
                                // Releases the wait loop below.
                                original401TriggeringApiHasBeenRetried.set(true);
                            }
                        });

                        /*
                         * Block this call until the re-sign in has finished and the original
                         * call has been relaunched (or has failed), then return that result
                         * in place of the original 401 response.
                         */
                        boolean interrupted = false;
                        // Polls every 500 ms until a callback sets the flag. An interrupt does not
                        // end the wait; it is remembered and restored on the thread afterwards, so
                        // callers still see it.
                        while (!original401TriggeringApiHasBeenRetried.get()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                interrupted = true;
                            }
                        }
                        // Cleared before isRetryingSignIn is released, so the next 401 retry
                        // starts from a false flag and waits for its own callback.
                        original401TriggeringApiHasBeenRetried.set(false);
                        Response retriedResult = postResignInApiResponseToReturnInPlaceOforiginal401TriggeringCall;
                        isRetryingSignIn = false;
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }

                        // Return the result of the relaunched original 401 triggering api call
                        return retriedResult;
                    }
                }
            }

            return response;
        }

        /**
         * Returns the shared flag itself rather than a copy of its value. It is true only between
         * a callback setting it and the waiting thread clearing it.
         */
        static AtomicBoolean is401RetryInFlight() {
            return original401TriggeringApiHasBeenRetried;
        }

        /**
         * Synchronized test-and-set: the first caller gets true and claims the retry, and later
         * callers get false until the waiting thread resets the flag.
         */
        private synchronized boolean tryStartRetryingSignIn() {
            if (isRetryingSignIn) {
                return false;
            }
            isRetryingSignIn = true;
            return true;
        }
    }

    /**
     * Reads the current headers on each call, so a session cached by
     * RefreshSessionCacheInterceptor is sent on the next request. addHeader appends, so a header
     * already on the request is kept next to the added one.
     */
    private static class AddHeaders implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Get the valid headers
            DefaultRestHeaders defaultRestHeaders = DefaultRestHeadersFusedDataManager
                    .getInstance().getDefaultRestHeaders();

            // add to original request
            okhttp3.Request.Builder builder = chain.request().newBuilder()
                    .addHeader(DEVICE_ID, defaultRestHeaders.getDeviceId())
                    .addHeader(B_COOKIE, defaultRestHeaders.getbCookie())
                    .addHeader(DEVICE_TYPE_HEADER, defaultRestHeaders.getDeviceType())
                    .addHeader(DEVICE_MANUFACTURER_HEADER, defaultRestHeaders.getManufacturer())
                    .addHeader(DEVICE_MODEL_NUMBER_HEADER, defaultRestHeaders.getModelNumber())
                    .addHeader(DEVICE_LOCALE, defaultRestHeaders.getLocale())
                    .addHeader(USER_CURRENCY, defaultRestHeaders.getCurrency())
                    .addHeader(F_SESSION, defaultRestHeaders.getSession())
                    .addHeader(SITE_ID, defaultRestHeaders.getSiteId())
                    .addHeader(F_APP_VERSION, "3.5.3-4112");

            // The site-mode header is sent only when a value is set; an empty value leaves it off.
            if (!StringUtils.isEmpty(defaultRestHeaders.getSiteMode())) {
                builder.addHeader(SITE_MODE, defaultRestHeaders.getSiteMode());
            }

            okhttp3.Request request = builder.build();
            return chain.proceed(request);
        }
    }

    /**
     * Builds a GET request for the given URL and returns the call without running it; the caller
     * chooses to execute or enqueue it.
     */
    public static Call callUrlWithClient(OkHttpClient client, String url) {
        Request.Builder request = new Request.Builder();
        request.url(url);
        Call call = client.newCall(request.build());
        return call;
    }

    /**
     * Enqueues asynchronously, so the callback runs on an OkHttp dispatcher thread.
     */
    public static void callUrlWithClient(OkHttpClient client, String url, Callback callback) {
        callUrlWithClient(client, url).enqueue(callback);
    }

    /**
     * Despite being synchronized, each call builds a new client with no interceptors beyond the
     * debug ones.
     */
    public static synchronized OkHttpClient getBasicClient() {
        OkHttpClient.Builder builder = getBaseOkHttpBuilder();
        return builder.build();
    }

    /**
     * On release builds this is a plain builder. On debuggable builds it gets Stetho and the
     * trust-all setup, which setupOverlyTrustingSSLCert allows only on such builds.
     */
    public static OkHttpClient.Builder getBaseOkHttpBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (ConfigUtils.isDebuggableBuild()) {
            // Stetho interceptor for debugging
            StethoUtils.addStethoInterceptor(builder);
            // Add SSL Overly Trusting Certificates
            setupOverlyTrustingSSLCert(builder);
        }

        return builder;
    }

    /**
     * @Deprecated If you are using this, move over to using the DalbenexApi.getPicassoBuilder() method.
     *
     * On debuggable builds, gives Picasso a downloader with Stetho and the overly trusting certificate.
     */
    @Deprecated
    public static Picasso.Builder addStethoAndOverlyTrustingCertToPicassoOnDebuggableBuilds(Picasso.Builder builder){
        // On non-debuggable builds the Picasso builder is returned unchanged, with its own default
        // downloader.
        if (ConfigUtils.isDebuggableBuild()) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            StethoUtils.addStethoInterceptor(clientBuilder);
            setupOverlyTrustingSSLCert(clientBuilder);

            OkHttpClient client = clientBuilder.build();
            builder.downloader(new OkHttp3Downloader(client));
        }

        return builder;
    }

    public static Picasso.Builder getPicassoBuilder(){
        Picasso.Builder builder = new Picasso.Builder(DalbenexContextManager.getApplicationContext());
        // Picasso's LruCache context constructor sizes the memory cache from the device's
        // available memory.
        builder.memoryCache(new LruCache(DalbenexContextManager.getApplicationContext()));
        return builder;
    }

    /**
     * Gives outside code the flag shared by every ErrorTrackingAndHandlingInterceptor.
     */
    public static AtomicBoolean is401RetryInFlight() {
        return ErrorTrackingAndHandlingInterceptor.is401RetryInFlight();
    }

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    @Deprecated
    public static OkHttpClient.Builder setupOverlyTrustingSSLCert(OkHttpClient.Builder builder) {
        // Refuses to run on non-debuggable builds, so a call from a release path fails at once
        // instead of building a client.
        if (!ConfigUtils.isDebuggableBuild()){
            throw new IllegalStateException("Certificate validation trust issue!");
        }

        // Both check methods are empty, so any client or server certificate chain is accepted.
        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        final TrustManager[] trustAllCerts = new TrustManager[]{
                trustManager
        };
        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // The null key-manager argument means no client certificate is offered; only the trust
            // manager above is installed.
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            // Every hostname is accepted, whatever certificate the server presents.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            return builder;
        } catch (GeneralSecurityException e) {
            // The SSL context setup is not expected to fail, so any GeneralSecurityException is
            // rethrown unchecked.
            throw new AssertionError(e);
        }
    }
}
