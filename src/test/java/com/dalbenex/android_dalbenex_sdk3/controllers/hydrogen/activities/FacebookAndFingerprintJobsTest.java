/*
 * Runs sign-in by fingerprint and by Facebook under Robolectric, replacing two device pieces the
 * JVM lacks. DeviceBiometricPrompt, installed through @Config, records each authenticate call in
 * static fields and answers only when a test calls touchSensor, handing back the recorded crypto
 * object on the recorded executor. AndroidHttpsConnection, registered once per JVM as the https
 * handler, sends the Facebook SDK's requests over OkHttp and holds each request body until
 * connect. The fingerprint test enables the sensor, lets sign-in turn biometrics on, then signs
 * out and signs back in by touch; the Facebook test hands the SDK a token result in place of its
 * login screen.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.click;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.shows;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.signIn;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.startSignedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.standin.FacebookGraph;
import com.dalbenex.testsupport.StoreTestSupport;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Signing in with Facebook and with a fingerprint, from the store's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookAndFingerprintJobsTest.DeviceBiometricPrompt.class)
public class FacebookAndFingerprintJobsTest {

    /**
     * The device's biometric prompt: Robolectric's own shadow answers a success without the crypto
     * object that was authenticated, which a device hands back; this one keeps it. A test touches
     * the sensor with {@link #touchSensor()}.
     */
    @Implements(BiometricPrompt.class)
    public static class DeviceBiometricPrompt {
        /**
         * These hold the last authenticate call's arguments; they are static so the static
         * touchSensor can reach them whichever prompt object the app built.
         */
        private static BiometricPrompt.CryptoObject crypto;
        private static Executor executor;
        private static BiometricPrompt.AuthenticationCallback callback;

        /**
         * Replaces the real prompt: nothing is shown, the cancel signal is ignored, and no
         * callback fires until touchSensor.
         */
        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                    BiometricPrompt.AuthenticationCallback callback) {
            DeviceBiometricPrompt.crypto = crypto;
            DeviceBiometricPrompt.executor = executor;
            DeviceBiometricPrompt.callback = callback;
        }

        static boolean isShown() {
            // authenticate sets the callback and touchSensor clears it, so this is true only while
            // a prompt waits for a touch.
            return callback != null;
        }

        static void touchSensor() {
            // AuthenticationResult has no public constructor, so reflection builds one around the
            // recorded crypto object, marked as a biometric result.
            BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                    ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            // The callback is cleared before the success runs, so if the app's handler requests a
            // new prompt, authenticate sets the callback again and this method does not wipe it
            // out.
            BiometricPrompt.AuthenticationCallback touched = callback;
            callback = null;
            // Delivering through the app's own executor runs the callback where the app asked; the
            // idle wait then lets the sign-in it triggers finish.
            executor.execute(() -> touched.onAuthenticationSucceeded(result));
            StoreTestSupport.waitForIdle();
        }
    }

    /**
     * The device's HttpURLConnection for https, which Android builds on OkHttp. The JVM's own one
     * refuses the Graph GET requests of the Facebook SDK, which turns on chunked streaming for
     * every request (a device ignores it when there is no body).
     */
    static class AndroidHttpsConnection extends HttpsURLConnection {
        private static final OkHttpClient CLIENT = new OkHttpClient();
        /**
         * Whatever the SDK writes is kept here and sent only at connect, so the whole body must be
         * written before any response is requested.
         */
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private okhttp3.Response response;

        static void install() {
            try {
                // Returning null for other protocols leaves them to the JVM's default handlers.
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) {
                        return new AndroidHttpsConnection(url);
                    }
                });
            } catch (Error alreadyInstalled) {
                // once a JVM
            }
        }

        AndroidHttpsConnection(URL url) {
            super(url);
        }

        /**
         * Left empty so the SDK's request to stream in chunks changes nothing; the buffered body
         * goes out whole.
         */
        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public void connect() throws IOException {
            // Only the first call sends the request; later calls, such as those from
            // getResponseCode, reuse the cached response.
            if (response == null) {
                Request.Builder request = new Request.Builder().url(url);
                // Each value of each request property becomes its own header.
                for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                    for (String value : header.getValue()) {
                        request.addHeader(header.getKey(), value);
                    }
                }
                String type = getRequestProperty("Content-Type");
                // A body is attached only when output was enabled; OkHttp rejects a body on GET,
                // so requests that never asked for output go without one.
                request.method(method, getDoOutput() ? RequestBody.create(type == null ? null : MediaType.parse(type), body.toByteArray()) : null);
                response = CLIENT.newCall(request.build()).execute();
                // Sets the inherited connected flag, so URLConnection treats the connection as
                // open from here on.
                connected = true;
            }
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return response.code();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Error codes throw here, and their body stays readable through getErrorStream.
            if (getResponseCode() >= 400) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().byteStream();
        }

        @Override
        public InputStream getErrorStream() {
            // Before connect, or for a success, there is no error stream.
            return response != null && response.code() >= 400 ? response.body().byteStream() : null;
        }

        @Override
        public void disconnect() {
            // Closing the response releases its body; if connect never ran there is nothing to
            // release.
            if (response != null) {
                response.close();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        /**
         * No TLS details are exposed: the cipher suite and both certificate getters return null.
         */
        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return null;
        }
    }

    @Test
    public void fingerprintIsEnabledAfterSignInThenSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The system feature, the detected hardware and an enrolled fingerprint are all set, so
        // the app sees a usable sensor and offers biometric sign-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);

        Activity account = signIn();
        // After sign-in the account screen asks for a fingerprint; the touch confirms it, which
        // turns on both the toggle and the persisted setting.
        StoreTestSupport.waitUntil("the account asks for the fingerprint", DeviceBiometricPrompt::isShown);
        DeviceBiometricPrompt.touchSensor();
        SwitchCompat toggle = account.findViewById(R.id.finger_print_toggle);
        StoreTestSupport.waitUntil("the fingerprint sign-in is on", toggle::isChecked);
        assertTrue(PersistedApplicationStateFusedDataManager.getInstance().isBiometricEnabled());

        // Signing out and walking from the drawer to the sign-in screen brings the prompt up again
        // without any typing.
        click(account, R.id.sign_out_button);
        Activity home = StoreTestSupport.nextStartedActivity();
        click(home, R.id.drawer_sign_in_button);
        Activity landing = StoreTestSupport.nextStartedActivity();
        click(landing, R.id.sign_in);
        Activity signIn = StoreTestSupport.nextStartedActivity();
        assertEquals(SignInActivity.class, signIn.getClass());
        StoreTestSupport.waitUntil("the sign-in asks for the fingerprint", DeviceBiometricPrompt::isShown);
        DeviceBiometricPrompt.touchSensor();
        // The touch alone signs the earlier user back in and opens the account screen.
        Activity signedIn = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, signedIn.getClass());
        assertEquals("fan@example.com", UserFusedDataManager.getInstance().getSignedInUser().getUsername());
        StoreTestSupport.waitUntil("the account shows", () -> shows(signedIn, "Pat Fan"));
        // The touch cleared the callback, and no new prompt was requested after sign-in.
        assertFalse(DeviceBiometricPrompt.isShown());
    }

    @Test
    public void facebookSignInRunsFromTheSdksLoginToTheAccount() {
        Activity home = startSignedOut();
        // Registers a user with the test server's Graph endpoint and gets back the token the
        // server accepts for that user.
        String token = FacebookGraph.addUser(StoreTestSupport.server(), "10150001", "casey@example.com", "Casey", "Social");
        // Facebook's Graph API is the stand-in's: a setting of the SDK points it there.
        FacebookSdk.setFacebookDomain("facebook@localhost:" + StoreTestSupport.server().getPort() + "/facebook");
        // The SDK's Graph calls go through HttpsURLConnection, so the OkHttp-backed handler must
        // be in place before the login result below triggers them.
        AndroidHttpsConnection.install();

        click(home, R.id.drawer_sign_in_button);
        Activity landing = StoreTestSupport.nextStartedActivity();
        assertTrue(landing.findViewById(R.id.facebook_sign_in_container).isShown());
        click(landing, R.id.facebook_sign_in_button);
        // The SDK's login starts FacebookActivity; the intent is taken from the shadow application
        // so that its request can be answered.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Facebook's login screen can't be had: its result, a token for the user, goes to the SDK.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is valid for an hour (3,600,000 ms) from now, carries the user id given to
        // addUser and grants the email and public_profile permissions.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "10150001",
                Arrays.asList("email", "public_profile"), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null);
        // The result factory is not public, so it is called by reflection through the request's
        // own class loader, building a result for that exact request.
        Parcelable result = ReflectionHelpers.callStaticMethod(request.getClass().getClassLoader(),
                "com.facebook.login.LoginClient$Result", "createTokenResult",
                ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, accessToken));
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", result);
        // Delivers the result to the landing screen as if FacebookActivity had returned OK, which
        // resumes the SDK's login and then the app's sign-in.
        shadowOf(landing).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(extras));
        StoreTestSupport.waitForIdle();

        Activity account = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, account.getClass());
        StoreTestSupport.waitUntil("the account shows", () -> shows(account, "Casey Social"));
        // The signed-in user's username is the Facebook email, and its SSO id is the Facebook user
        // id.
        assertEquals("casey@example.com", UserFusedDataManager.getInstance().getSignedInUser().getUsername());
        assertEquals("10150001", UserFusedDataManager.getInstance().getSignedInUser().getSsoId());
    }
}
