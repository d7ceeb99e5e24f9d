/*
 * Builds AES/CBC/PKCS7 ciphers over the app key and ties each one to an initialization vector kept
 * in byte storage under a caller-chosen id. generateCipher gets a fresh Cipher and asks the
 * version-specific key generator for the key, creating it on first use. It then either encrypts
 * with a new random IV that it saves under the id, or decrypts with the IV already saved under
 * that id. Checked crypto exceptions and storage failures are rethrown as the unchecked
 * DalbenexCipherException.
 */
package com.dalbenex.android_dalbenex_sdk3.security.crypto;

import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.security.DalbenexByteStorage;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CipherGenerator {

    private static final String TAG = CipherGenerator.class.getSimpleName();
    /**
     * Must agree with the block mode and padding that MarshmallowKeyGen allows on the key it
     * creates, or cipher initialization fails on those devices.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" +
            KeyProperties.BLOCK_MODE_CBC + "/" +
            KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private DalbenexByteStorage byteStorage;
    private DalbenexKeyGenerator keyGenerator;

    /**
     * Per-call working state: generateCipher overwrites both fields before the private helpers
     * read them, so a caller should hold the returned Cipher rather than rely on this field.
     */
    private Cipher cipher;
    private SecretKey secretKey;

    @Nullable
    public Cipher generateCipher(String cipherId, int cipherMode) {
        cipher = getCipherInstance();
        // On the first call getKey may create the key, and its failures arrive as
        // DalbenexSecurityException rather than DalbenexCipherException.
        secretKey = keyGenerator.getKey();
        // Failures surface as unchecked DalbenexCipherException. Any mode other than ENCRYPT_MODE
        // or DECRYPT_MODE throws.
        initializeCipher(cipherId, cipherMode);
        return cipher;
    }

    public CipherGenerator(DalbenexByteStorage byteStorage) {
        this.byteStorage = byteStorage;
        keyGenerator = KeyGeneratorFactory.getKeyGenerator();
    }

    private Cipher getCipherInstance() {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new DalbenexCipherException("Failed to get instance of cipher", e);
        }
    }

    /**
     * Decryption works only with the IV saved by the encrypt call that produced the data, so
     * encrypt and decrypt must use the same cipherId.
     */
    private void initializeCipher(String cipherId, int cipherMode) {
        switch (cipherMode) {
            case Cipher.ENCRYPT_MODE:
                initializeEncryptCipherAndStoreIv(cipherId);
                break;
            case Cipher.DECRYPT_MODE:
                IvParameterSpec iv = getIv(cipherId);
                initializeDecryptCipher(iv);
                break;
            default:
                throw new DalbenexCipherException("Unsupported cipher mode");
        }
    }

    private void initializeEncryptCipherAndStoreIv(String cipherId) {
        initializeEncryptCipher();
        // getIV returns the 16 random bytes passed to init, and a false result from storage
        // aborts, so no encrypting cipher is handed out whose IV was not saved.
        if (!byteStorage.putInitVector(cipherId, cipher.getIV())) {
            throw new DalbenexCipherException("Failed to store init vector");
        }
    }

    private void initializeEncryptCipher() {
        SecureRandom secureRandom = new SecureRandom();
        // 16 bytes is the AES block size, which is the IV length CBC requires.
        byte[] iv = new byte[16];
        secureRandom.nextBytes(iv);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new DalbenexCipherException("Failed to initialize cipher", e);
        }
    }

    @NonNull
    private IvParameterSpec getIv(String cipherId) {
        byte[] iv = byteStorage.getInitVector(cipherId);
        // Without the IV saved at encryption time the data can't be decrypted, so a missing value
        // stops here.
        if (iv == null) {
            throw new DalbenexCipherException("Failed to get saved init vector");
        }
        return new IvParameterSpec(iv);
    }

    private void initializeDecryptCipher(IvParameterSpec iv) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new DalbenexCipherException("Failed to initialize cipher", e);
        }
    }

    private class DalbenexCipherException extends RuntimeException {
        DalbenexCipherException(String message, Throwable t) {
            super(message, t);
        }

        DalbenexCipherException(String message){
            super(message);
        }
    }
}
