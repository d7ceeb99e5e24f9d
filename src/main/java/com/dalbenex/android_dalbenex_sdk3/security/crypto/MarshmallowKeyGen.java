/*
 * Keeps the AES key inside AndroidKeyStore under the shared alias. The key is created there when
 * the alias is absent and read back by alias as a keystore key handle, so no vault or stored bytes
 * are involved. Checked keystore and generator exceptions are rethrown as
 * DalbenexSecurityException.
 */
package com.dalbenex.android_dalbenex_sdk3.security.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@RequiresApi(api = Build.VERSION_CODES.M)
public class MarshmallowKeyGen extends DalbenexKeyGenerator {

    private static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    private static final String PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static final String ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;

    MarshmallowKeyGen() {
        // No vault is needed because nothing is stored outside the keystore.
        super(null);
    }

    @Override
    boolean shouldInitializeKey() {
        try {
            return !keyStore.containsAlias(DALBENEX_KEYSTORE_KEY);
        } catch (KeyStoreException e) {
            throw new DalbenexSecurityException("Unable to locate key in KeyStore", e);
        }
    }

    @Override
    void initializeKey() {
        // CBC and PKCS7 match CipherGenerator's transformation. Disabling randomized encryption
        // lets CipherGenerator pass its own random IV when encrypting, which the keystore
        // otherwise rejects.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                DALBENEX_KEYSTORE_KEY,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(PADDING)
                .setRandomizedEncryptionRequired(false);
        KeyGenerator keyGenerator = getKeyGenerator();
        initializeKeyGenerator(builder, keyGenerator);
        // The generated key is stored in the keystore under the alias, and the returned handle is
        // discarded because getSecretKey reads it back by alias.
        keyGenerator.generateKey();
    }

    @Override
    public SecretKey getSecretKey() {
        try {
            // Keystore keys take no password, hence null.
            return (SecretKey) keyStore.getKey(DALBENEX_KEYSTORE_KEY, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new DalbenexSecurityException("Failed to get SecretKey", e);
        }
    }

    private KeyGenerator getKeyGenerator() {
        try {
            return KeyGenerator.getInstance(ALGORITHM, ANDROID_KEYSTORE_PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new DalbenexSecurityException("Failed to generate key", e);
        }
    }

    private void initializeKeyGenerator(KeyGenParameterSpec.Builder builder, KeyGenerator keyGenerator) {
        try {
            keyGenerator.init(builder.build());
        } catch (InvalidAlgorithmParameterException e) {
            throw new DalbenexSecurityException("Failed to generate key", e);
        }
    }
}
