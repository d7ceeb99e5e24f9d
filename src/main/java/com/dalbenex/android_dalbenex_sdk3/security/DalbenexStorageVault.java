/*
 * Encrypts a string with a Cipher the caller has already prepared and stores the result. It also
 * reads stored bytes back and decrypts them with a second prepared cipher. Key handling and byte
 * storage happen elsewhere.
 */
package com.dalbenex.android_dalbenex_sdk3.security;

import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Turns strings into cipher output and back, using UTF-8, and stores the bytes in
 * DalbenexByteStorage.
 */
public class DalbenexStorageVault {
    private static String TAG = "StorageVault";
    private static final String CHAR_SET_NAME = "UTF-8";

    private DalbenexByteStorage byteStorage;

    public DalbenexStorageVault(DalbenexByteStorage vault) {
        this.byteStorage = vault;
    }

    /**
     * The cipher must already be in encrypt mode. An encryption failure throws
     * VaultEncryptionException, which is unchecked.
     */
    public boolean encryptAndPutData(String key, Cipher cipher, String data) {
        byte[] encryptedBytes = encrypt(cipher, data);
        return byteStorage.putEncryptedByteArray(key, encryptedBytes);
    }

    /**
     * Three outcomes: null when nothing is stored under the key, "" after a bad padding failure,
     * and the decrypted text otherwise.
     */
    public String getAndDecryptData(String key, Cipher cipher) {
        byte[] encryptedBytes = byteStorage.getEncryptedByteArray(key);
        if (encryptedBytes != null) {
            return decrypt(cipher, encryptedBytes);
        } else {
            return null;
        }
    }

    public boolean containsKey(String key) {
        return byteStorage.containsKey(key);
    }

    private byte[] encrypt(Cipher cipher, String data) {
        try {
            // The same UTF-8 charset is used in decrypt, so the text round-trips, for example "é"
            // becomes two bytes and comes back as one character.
            return cipher.doFinal(data.getBytes(CHAR_SET_NAME));
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException e) {
            throw new VaultEncryptionException("Unable to encrypt value", e);
        }
    }

    private String decrypt(Cipher cipher, byte[] encryptedBytes) {
        try {
            byte[] plainTextBytes = cipher.doFinal(encryptedBytes);
            return new String(plainTextBytes, CHAR_SET_NAME);
        } catch (IllegalBlockSizeException | UnsupportedEncodingException e) {
            throw new VaultEncryptionException("Unable to decrypt value", e);
        } catch (BadPaddingException e) {
            // A bad padding failure is logged and yields an empty value instead of throwing.
            FabricWrapper.logException(e);
        }

        // Reached only after a BadPaddingException.
        return "";
    }

    /**
     * Thrown when an encryption or decryption operation fails.
     */
    private static class VaultEncryptionException extends RuntimeException {
        VaultEncryptionException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
