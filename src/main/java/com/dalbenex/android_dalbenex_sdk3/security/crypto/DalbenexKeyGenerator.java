/*
 * Opens the AndroidKeyStore once per instance and fixes the order every subclass follows: getKey
 * checks whether the key is missing, creates it if so, then reads it back. Keystore load failures
 * are rethrown as the unchecked DalbenexSecurityException.
 */
package com.dalbenex.android_dalbenex_sdk3.security.crypto;

import com.dalbenex.android_dalbenex_sdk3.security.DalbenexStorageVault;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

/**
 * Supplies the single app AES key. Subclasses decide whether it must be created, how to create it,
 * and how to read it back, always under the alias DALBENEX_KEYSTORE_KEY.
 */
public abstract class DalbenexKeyGenerator {

    static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";
    static final String DALBENEX_KEYSTORE_KEY = "DalbenexKeyStoreKey";

    final KeyStore keyStore;
    /**
     * Null for MarshmallowKeyGen; only PreMarshmallowKeyGen keeps key material in it.
     */
    final DalbenexStorageVault storageVault;

    DalbenexKeyGenerator(DalbenexStorageVault storageVault) {
        this.storageVault = storageVault;
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
            // AndroidKeyStore takes no input stream or password, but it must be loaded before
            // aliases or keys can be read.
            keyStore.load(null);
        } catch (KeyStoreException | IOException |
                NoSuchAlgorithmException | CertificateException e) {
            throw new DalbenexSecurityException("Failed to load KeyStore", e);
        }
    }

    SecretKey getKey() {
        // Creation runs only when the subclass reports the key missing, so repeated calls reuse
        // the same key.
        if (shouldInitializeKey()) {
            initializeKey();
        }
        return getSecretKey();
    }

    abstract boolean shouldInitializeKey();

    abstract void initializeKey();

    abstract SecretKey getSecretKey();

    class DalbenexSecurityException extends RuntimeException {
        DalbenexSecurityException(String message, Throwable t) {
            super(message, t);
        }

        DalbenexSecurityException(String message) {
            super(message);
        }
    }
}
