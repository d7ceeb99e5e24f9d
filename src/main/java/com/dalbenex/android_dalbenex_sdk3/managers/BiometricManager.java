package com.dalbenex.android_dalbenex_sdk3.managers;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.crypto.Cipher;

import static com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager.BiometricHandlerAvailability.BIOMETRIC_SUPPORTED;
import static com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager.BiometricHandlerAvailability.FINGERPRINT_NOT_SUPPORTED;
import static com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager.BiometricHandlerAvailability.FINGERPRINT_SUPPORTED;
import static com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager.BiometricHandlerAvailability.FINGERPRINT_UN_ENROLLED;

/**
 * Class responsible for handling all Biometric authentication related activities
 */
public class BiometricManager {

    /**
     * Available handler on the platform
     */
    @IntDef({FINGERPRINT_NOT_SUPPORTED, FINGERPRINT_SUPPORTED, FINGERPRINT_UN_ENROLLED, BIOMETRIC_SUPPORTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BiometricHandlerAvailability {
        int FINGERPRINT_NOT_SUPPORTED = 1;
        int FINGERPRINT_SUPPORTED = 2;
        int FINGERPRINT_UN_ENROLLED = 3;
        int BIOMETRIC_SUPPORTED = 4;
    }

    // Our Biometric handler
    @Nullable
    private BiometricAuthenticationHandler authenticationHandler;

    // our cache manager
    private final PersistedApplicationStateFusedDataManager applicationStateFusedDataManager;

    // platform availability
    private final int biometricHandlerAvailability;

    /**
     * Tests can pass in their own data manager through the package-private constructor; this one
     * uses the shared instance.
     */
    public BiometricManager() {
        this(PersistedApplicationStateFusedDataManager.getInstance());
    }

    @VisibleForTesting
    BiometricManager(PersistedApplicationStateFusedDataManager applicationStateFusedDataManager) {
        this.applicationStateFusedDataManager = applicationStateFusedDataManager;

        // Availability is read once and kept in a final field, so this instance does not see
        // fingerprints enrolled after it is built.
        biometricHandlerAvailability = getBiometricHandlerAvailability();

        // BiometricPrompt wins when available. Every other value except FINGERPRINT_NOT_SUPPORTED,
        // including FINGERPRINT_UN_ENROLLED, gets the fingerprint wrapper. The handler stays null
        // only when the OS level or the hardware is missing.
        if (biometricHandlerAvailability == BIOMETRIC_SUPPORTED) {
            // we support the BiometricPrompt
            this.authenticationHandler = new BiometricWrapper();
        } else if (biometricHandlerAvailability != FINGERPRINT_NOT_SUPPORTED) {
            this.authenticationHandler = FingerprintWrapper.getInstance();
        }

    }

    /**
     *  Authentication specific logic is delegated to the Biometric handler, we hand it the CryptoObject Cipher and the callback
     * @param cipher CryptoObject Cipher created with users key
     * @param authenticationCallback The calling caller is to be notified of the success or failure of the result
     */
    public void biometricAuthenticationIfAvailable(Cipher cipher, BiometricAuthenticationCallback authenticationCallback) {
        // With no handler this does nothing, and the callback is never invoked.
        if (authenticationHandler != null) {
            authenticationHandler.biometricAuthentication(cipher, authenticationCallback);
        }
    }


    /**
     * Determines which biometric handler the platform supports.
     * If a user does not have Biometric's capable hardware, fingerprints are not supported; on Android Pie and later
     * the BiometricPrompt is used; otherwise it depends on whether fingerprints are enrolled.
     *
     * @return @see{@link BiometricHandlerAvailability}
     */
    @BiometricHandlerAvailability
    public int getBiometricHandlerAvailability() {
        // The checks run in a fixed order: OS level and hardware first, then Pie. Enrollment is
        // only checked below Pie, so on Pie and later an un-enrolled device still reports
        // BIOMETRIC_SUPPORTED.
        FingerprintWrapper fingerprintWrapper = FingerprintWrapper.getInstance();
        // if not supported fingerprint we do not have an option but to use pin or other security mechanism
        boolean featureSupported = AndroidVersionUtils.isMarshmallowOrLater() && fingerprintWrapper.isFingerPrintHardwareDectected();
        // If the feature is not supported on this platform no reason to continue the method
        if (!featureSupported) {
            return FINGERPRINT_NOT_SUPPORTED;
        } else if (AndroidVersionUtils.isPieOrLater()) {
            // the OS supports the BiometricPrompt
            return BIOMETRIC_SUPPORTED;
        }
        // the fingerprint hardware is supported, but until the fingerprints are enrolled - we never prompt
        return fingerprintWrapper.hasEnrolledFingerprints() ? FINGERPRINT_SUPPORTED : FINGERPRINT_UN_ENROLLED;
    }

    /**
     * Calling the isFingerprintFeatureEnabled is a convenience method, we should only pay attention to it
     * if the user is running Marshmallow and onwards and the user has Fingerprint hardware
     *
     * @return true if we should try to use the biometric else false
     */
    public boolean isFingerprintFeatureEnabled() {

        // The stored user setting and the platform must both allow it. FINGERPRINT_UN_ENROLLED
        // gives false even if the user turned the feature on.
        return applicationStateFusedDataManager.isBiometricEnabled() &&
                (biometricHandlerAvailability == FINGERPRINT_SUPPORTED || biometricHandlerAvailability == BIOMETRIC_SUPPORTED );

    }


}
