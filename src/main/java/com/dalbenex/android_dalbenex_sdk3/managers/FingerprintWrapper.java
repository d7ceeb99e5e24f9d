/*
 * Wraps the support-library FingerprintManagerCompat as a single shared
 * BiometricAuthenticationHandler. biometricAuthentication stores a cipher and a result callback
 * and opens the fingerprint sign-in activity. startAuthentication, which needs both stored values,
 * wraps the cipher in a CryptoObject and starts a scan, reporting each outcome both to the
 * callback it was given and to the stored one. stopAuthentication cancels the scan. The
 * selfCancellation flag lets a cancel that did not come from the user pass without an error
 * report.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.hardware.fingerprint.FingerprintManager;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;

import javax.crypto.Cipher;

public class FingerprintWrapper implements BiometricAuthenticationHandler {
    private static final String TAG = "FingerPrintWrapper";
    /**
     * Built once from the application context when the instance is created.
     */
    private final FingerprintManagerCompat fingerprintManager;

    private static FingerprintWrapper instance;
    /**
     * initialCipher and authenticationCallback are set by biometricAuthentication and must be
     * non-null before startAuthentication. cancellationSignal is non-null only while a scan
     * started here has not been stopped.
     */
    private Cipher initialCipher;
    private BiometricAuthenticationCallback authenticationCallback;
    private CancellationSignal cancellationSignal;
    private boolean selfCancellation;

    public static FingerprintWrapper getInstance() {
        if (instance == null) {
            instance = new FingerprintWrapper();
        }

        return instance;
    }

    private FingerprintWrapper() {
        fingerprintManager = FingerprintManagerCompat.from(DalbenexContextManager.getApplicationContext());
    }

    @Override
    public void biometricAuthentication(Cipher initialCipher, BiometricAuthenticationCallback callbackResult) {
        this.initialCipher = initialCipher;
        this.authenticationCallback = callbackResult;
        this.selfCancellation = false;

        Navigator.launchFingerprintSigninActivity(DalbenexContextManager.getApplicationContext());
    }

    /**
     * Start fingerprint authentication
     */
    public void startAuthentication(@NonNull final BiometricAuthenticationCallback authenticationResultCallback) {
        // Only the callback passed here hears about missing hardware; the stored callback is not
        // told.
        if (!isFingerPrintHardwareDectected()) {
            authenticationResultCallback.onError("Finger Print Authentication is not available for this device.");
            return;
        }

        // Without setup, it logs and returns without notifying either callback.
        if (initialCipher == null || authenticationCallback == null) {
            FanLog.e(TAG, "Please setup initial cipher and callback before starting listening!");
            return;
        }

        // Each start gets a fresh signal so stopAuthentication cancels only the latest scan.
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(initialCipher);
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Only the cancel that follows stopAuthentication(false) is swallowed, once; it may
                // arrive after the next start. Other errors and cancellations by the user still
                // reach both callbacks.
                if (selfCancellation && errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    selfCancellation = false;
                } else {
                    authenticationResultCallback.onError(errString);
                    authenticationCallback.onError(null);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                authenticationResultCallback.onError(helpString);
                authenticationCallback.onError(null);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Success requires the result to carry a cipher. The caller's callback gets null,
                // and the stored callback gets the authenticated cipher.
                if (result != null && result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null) {
                    authenticationResultCallback.onSucceeded(null);
                    authenticationCallback.onSucceeded(result.getCryptoObject().getCipher());
                } else {
                    authenticationResultCallback.onError("Authentication Failure!");
                    authenticationCallback.onError(null);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                authenticationResultCallback.onError("Authentication Failure!");
                authenticationCallback.onError(null);
            }
        }, null);
    }

    /**
     * Does nothing when no scan is active. Passing false marks the coming cancel error to be
     * swallowed, while true lets it reach both callbacks. Clearing the signal makes a second stop
     * a no-op.
     */
    public void stopAuthentication(boolean isCancelledByUser) {
        if (cancellationSignal != null) {
            selfCancellation = !isCancelledByUser;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * check if there is finger print hardware detected in device.
     */
    public boolean isFingerPrintHardwareDectected() {
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * check if there are fingerprints enrolled in device.
     */
    public boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }
}
