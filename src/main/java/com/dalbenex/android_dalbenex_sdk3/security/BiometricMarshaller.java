/*
 * Registers a fingerprint login and later reads it back. For registration,
 * authenticateForFingerPrintEncryption gets an encrypt cipher for the password key, asks
 * BiometricManager to authenticate, and on success encrypts the password with the authenticated
 * cipher. It posts the result to the registration LiveData and then stores the username through
 * the ordinary Marshaller encryption. For login, the first call to getDecryptedPasswordLiveData
 * creates the LiveData, reads the saved username in the background, and prompts for a fingerprint
 * only if that username is non-empty. The decrypted password, or an error message, is posted to
 * that LiveData. Both LiveData fields stay null until their getters are called, so callers must
 * subscribe before authentication finishes.
 */
package com.dalbenex.android_dalbenex_sdk3.security;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.FingerprintRegistrationResult;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.PasswordDecryption;

import javax.crypto.Cipher;

/**
 * Stores the password encrypted with a fingerprint-authenticated cipher and the username in the
 * secure storage, and publishes the results through LiveData.
 */
public class BiometricMarshaller extends Marshaller {

    /**
     * One instance handles both the encryption and the decryption prompts.
     */
    private final BiometricManager biometricManager = new BiometricManager();
    /**
     * Created lazily by its getter. getAndDecryptPassword checks for null and only logs when the
     * getter was never called.
     */
    private MutableLiveData<PasswordDecryption> passwordDecryptionLiveData;
    private MutableLiveData<FingerprintRegistrationResult> fingerPrintRegistrationLiveData;

    private static String TAG = "BiometricMarshaller";
    /**
     * Each key names a storage entry, and it is also the key passed to getCipher.
     * DalbenexByteStorage keeps the IV under a key derived from it.
     */
    private static String ENCRYPTED_PASSWORD_STORAGE_KEY = "encrypted_password_storage_key";
    private static String ENCRYPTED_USERNAME_STORAGE_KEY = "encrypted_username_storage_key";

    public BiometricMarshaller() {
        super();
    }

    public LiveData<PasswordDecryption> getDecryptedPasswordLiveData() {
        // Only the call that creates the LiveData starts the username lookup and the prompt. Later
        // calls return the same object without prompting again.
        if (passwordDecryptionLiveData == null) {
            passwordDecryptionLiveData = new MutableLiveData<>();

            // Only prompt for the fingerprint when a username has been saved
            if (biometricManager.isFingerprintFeatureEnabled()) {
                // Marshaller.getSecureData reports an empty or missing username through onError.
                // So this success path runs only with a non-empty value, and the notEmpty check
                // repeats that condition.
                getAndDecryptUsername(new DataManagerCallback<String>() {
                    @Override
                    public void onBackgroundTasksComplete(@Nullable String workerData) {
                        if (StringUtils.notEmpty(workerData)) {
                            authenticateForFingerPrintDecryption();
                        }
                    }

                    @Override
                    public void onError(@NonNull String message, @Nullable RetryOnErrorCallback callback) {
                        FanLog.e(TAG, "Could not get saved username!");
                    }
                });
            }
        }

        return passwordDecryptionLiveData;
    }

    public LiveData<FingerprintRegistrationResult> getFingerPrintRegistrationLiveData() {
        if (fingerPrintRegistrationLiveData == null) {
            fingerPrintRegistrationLiveData = new MutableLiveData<>();
        }

        return fingerPrintRegistrationLiveData;
    }

    /**
     * The password cipher comes from getCipher in ENCRYPT_MODE, and authentication unlocks it for
     * this one encryption. Call getFingerPrintRegistrationLiveData first, because the callbacks
     * post to that LiveData.
     */
    public void authenticateForFingerPrintEncryption(@NonNull final String username, @NonNull final String password) {
        final Cipher newCipher = getCipher(ENCRYPTED_PASSWORD_STORAGE_KEY, Cipher.ENCRYPT_MODE);

        biometricManager.biometricAuthenticationIfAvailable(newCipher, new BiometricAuthenticationCallback() {
            @Override
            public void onError(@Nullable CharSequence errString) {
                // A null errString gives a failure result whose message is null.
                fingerPrintRegistrationLiveData.postValue(getNewFailureAuthenticatedEncryption(errString == null ? null : errString.toString()));
            }

            @Override
            public void onSucceeded(@Nullable Cipher authCipher) {
                // The username is stored only after the password step returns true. Because the
                // login path starts with the saved username, a failed password step leaves nothing
                // that triggers a later prompt.
                if (encryptAndPutPassword(authCipher, password)) {
                    encryptAndStoreUsername(username);
                }
            }
        });
    }

    /**
     * Uses the same password key as registration, in DECRYPT_MODE, so the data written by
     * authenticateForFingerPrintEncryption can be read back with the authenticated cipher.
     */
    void authenticateForFingerPrintDecryption() {
        final Cipher newCipher = getCipher(ENCRYPTED_PASSWORD_STORAGE_KEY, Cipher.DECRYPT_MODE);

        biometricManager.biometricAuthenticationIfAvailable(newCipher, new BiometricAuthenticationCallback() {
            @Override
            public void onError(@Nullable CharSequence errString) {
                passwordDecryptionLiveData.postValue(getNewFailurePasswordDecryption(errString == null ? null : errString.toString()));
                // StringUtils.isEmpty accepts the CharSequence directly, so a null or empty
                // errString logs the fixed message.
                FanLog.e(TAG, StringUtils.isEmpty(errString) ? "Could not decrypt the password!" : errString.toString());
            }

            @Override
            public void onSucceeded(@Nullable Cipher authCipher) {
                getAndDecryptPassword(authCipher);
            }
        });
    }

    /**
     * Returns false without touching storage when the registration LiveData was never created. It
     * also returns false when the password is empty, posting a failure result first.
     */
    private boolean encryptAndPutPassword(Cipher authCipher, String password) {
        if (fingerPrintRegistrationLiveData == null) {
            FanLog.e(TAG, "Subscribe the LiveData before listening for authentication!");
            return false;
        }

        if (StringUtils.notEmpty(password)) {
            // The return value of encryptAndPutData is not checked, so the success result below is
            // posted whatever the write returned.
            encryptAndPutData(ENCRYPTED_PASSWORD_STORAGE_KEY, authCipher, password);
            fingerPrintRegistrationLiveData.postValue(getNewSuccessAuthenticatedEncryption());
            return true;
        } else {
            fingerPrintRegistrationLiveData.postValue(getNewFailureAuthenticatedEncryption("Could not retrieve the password!"));
            return false;
        }
    }

    private void getAndDecryptPassword(Cipher authCipher) {
        if (passwordDecryptionLiveData == null) {
            FanLog.e(TAG, "Subscribe the LiveData before listening for authentication!");
            return;
        }

        // Returns null when nothing is stored, and "" when decryption hits bad padding. notEmpty
        // turns both cases into the failure result below.
        String decryptedData = getAndDecryptData(ENCRYPTED_PASSWORD_STORAGE_KEY, authCipher);
        if (StringUtils.notEmpty(decryptedData)) {
            passwordDecryptionLiveData.postValue(getNewSuccessPasswordDecryption(decryptedData));
        } else {
            passwordDecryptionLiveData.postValue(getNewFailurePasswordDecryption("Could not decrypt the password!"));
        }
    }

    /**
     * Not tied to a fingerprint: putSecureData makes its own cipher for the username key and
     * writes on the calling thread.
     */
    public void encryptAndStoreUsername(@NonNull String username) {
        putSecureData(ENCRYPTED_USERNAME_STORAGE_KEY, username);
    }

    /**
     * Runs on an executor and answers through the callback. A missing or empty value goes to
     * onError.
     */
    public void getAndDecryptUsername(@NonNull DataManagerCallback<String> callback) {
        getSecureData(ENCRYPTED_USERNAME_STORAGE_KEY, callback);
    }

    /**
     * A PasswordDecryption holds either a password or an error message, and the other value is
     * null.
     */
    private PasswordDecryption getNewFailurePasswordDecryption(String message) {
        return new PasswordDecryption(null, message);
    }

    private PasswordDecryption getNewSuccessPasswordDecryption(String decryptedPassword) {
        return new PasswordDecryption(decryptedPassword, null);
    }

    /**
     * A failure result carries the error message, while a success result built below has a null
     * message.
     */
    private FingerprintRegistrationResult getNewFailureAuthenticatedEncryption(String errorMessage) {
        return new FingerprintRegistrationResult(FingerprintRegistrationResult.Status.FAILURE, errorMessage);
    }

    private FingerprintRegistrationResult getNewSuccessAuthenticatedEncryption() {
        return new FingerprintRegistrationResult(FingerprintRegistrationResult.Status.SUCCESS, null);
    }
}
