/*
 * Protects an AES key with an RSA pair held in AndroidKeyStore, for devices older than
 * Marshmallow. The pair is created under the shared alias. A random 16-byte AES key is
 * Base64-encoded, encrypted with the pair's public key and saved in the storage vault under
 * ENCRYPTED_KEY_NAME. getSecretKey reverses that path: the private key decrypts the vault entry,
 * the Base64 text is decoded, and the bytes become an AES SecretKeySpec. Both the keystore alias
 * and the vault entry must exist for the key to be usable.
 */
package com.dalbenex.android_dalbenex_sdk3.security.crypto;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.security.DalbenexStorageVault;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class PreMarshmallowKeyGen extends DalbenexKeyGenerator {

    /**
     * Used both to wrap and to unwrap the AES key, so the two directions must keep the same
     * transformation.
     */
    private static final String CIPHER_TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";
    private static final String KEYSTORE_ALGORITHM_RSA = KeyProperties.KEY_ALGORITHM_RSA;
    private static final String KEY_GENERATOR_ALGORITHM_AES = KeyProperties.KEY_ALGORITHM_AES;
    private static final String ENCRYPTED_KEY_NAME = "DalbenexRSAEncryptedKey";
    private static final String SUBJECT = "CN=" + DALBENEX_KEYSTORE_KEY;
    private static final String SSL_PROVIDER = "AndroidOpenSSL";

    PreMarshmallowKeyGen(DalbenexStorageVault storageVault) {
        super(storageVault);
    }

    @Override
    boolean shouldInitializeKey() {
        // Example: alias present but vault entry missing gives false || true, so initialization
        // runs and only the AES key is regenerated.
        boolean shouldInitializeForKeyStore = shouldInitializeForKeyStore();
        boolean containsEncryptedKey = storageVault.containsKey(ENCRYPTED_KEY_NAME);
        return shouldInitializeForKeyStore || !containsEncryptedKey;
    }

    @Override
    void initializeKey() {
        // An existing pair is kept; only a missing alias triggers a new one.
        if (shouldInitializeForKeyStore()) {
            generateKeyPairForKeyStore();
        }
        // Runs on every initialization with fresh random bytes, so the key returned afterwards is
        // new, and data encrypted under an earlier AES key won't match it.
        generateAndSaveAESKeyToVaultUsingKeyPair();
    }

    @Override
    public SecretKey getSecretKey() {
        // getKey has already run initialization when needed, so the alias entry and vault entry
        // are expected to exist here.
        KeyStore.PrivateKeyEntry keyStoreEntry = getKeyStoreEntry();
        Cipher cipher = getInitializedRSACipher(Cipher.DECRYPT_MODE, keyStoreEntry.getPrivateKey());
        String encodedKey = storageVault.getAndDecryptData(ENCRYPTED_KEY_NAME, cipher);
        // DEFAULT decoding mirrors the DEFAULT encoding in putAESKey, and the 16 decoded bytes
        // form a 128-bit AES key.
        byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        return new SecretKeySpec(keyBytes, KEY_GENERATOR_ALGORITHM_AES);
    }

    private boolean shouldInitializeForKeyStore() {
        try {
            return !keyStore.containsAlias(DALBENEX_KEYSTORE_KEY);
        } catch (KeyStoreException e) {
            throw new DalbenexSecurityException("Unable to locate key in Keystore", e);
        }
    }

    private void generateKeyPairForKeyStore() {
        KeyPairGeneratorSpec keyPairGeneratorSpec = getKeyPairGeneratorSpec();
        KeyPairGenerator keyPairGenerator = getKeyPairGeneratorInstance();
        initializeKeyPairGenerator(keyPairGeneratorSpec, keyPairGenerator);
        // generateKeyPair stores the pair in AndroidKeyStore under the alias set in the spec, so
        // the returned pair is not needed here.
        keyPairGenerator.generateKeyPair();
    }

    @NonNull
    private KeyPairGeneratorSpec getKeyPairGeneratorSpec() {
        // The pair's certificate is valid from the moment of creation for one year.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.YEAR, 1);
        // The builder takes its Context from DalbenexContextManager, and the serial is a random
        // non-negative number of up to 128 bits.
        return new KeyPairGeneratorSpec
                .Builder(DalbenexContextManager.getApplicationContext())
                .setAlias(DALBENEX_KEYSTORE_KEY)
                .setSubject(new X500Principal(SUBJECT))
                .setSerialNumber(new BigInteger(128, new SecureRandom()))
                .setStartDate(startCal.getTime())
                .setEndDate(endCal.getTime())
                .build();
    }

    private KeyPairGenerator getKeyPairGeneratorInstance() {
        try {
            return KeyPairGenerator.getInstance(KEYSTORE_ALGORITHM_RSA, ANDROID_KEYSTORE_PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new DalbenexSecurityException("Failed to generate key", e);
        }
    }

    private void initializeKeyPairGenerator(KeyPairGeneratorSpec keyPairGeneratorSpec, KeyPairGenerator keyPairGenerator) {
        try {
            keyPairGenerator.initialize(keyPairGeneratorSpec);
        } catch (InvalidAlgorithmParameterException e) {
            throw new DalbenexSecurityException("Failed to generate key", e);
        }
    }

    private void generateAndSaveAESKeyToVaultUsingKeyPair() {
        KeyStore.PrivateKeyEntry entry = getKeyStoreEntry();
        // Encryption needs only the public key, which is taken from the entry's certificate.
        Cipher cipher = getInitializedRSACipher(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());
        byte[] aesKey = generateAESKey();
        putAESKey(cipher, aesKey);
    }

    private KeyStore.PrivateKeyEntry getKeyStoreEntry() {
        try {
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry(DALBENEX_KEYSTORE_KEY, null);
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            throw new DalbenexSecurityException("Unable to get PrivateKeyEntry from KeyStore", e);
        }
    }

    private byte[] generateAESKey() {
        // 16 random bytes give a 128-bit AES key.
        byte[] aesBytes = new byte[16];
        new SecureRandom().nextBytes(aesBytes);
        return aesBytes;
    }

    private void putAESKey(Cipher cipher, byte[] aesKey) {
        String encodedKey = Base64.encodeToString(aesKey, Base64.DEFAULT);
        // A false result means the wrapped key was not saved, and getSecretKey would then have
        // nothing to unwrap.
        if (!storageVault.encryptAndPutData(ENCRYPTED_KEY_NAME, cipher, encodedKey)) {
            throw new DalbenexSecurityException("Unable to save encrypted key");
        }
    }

    private Cipher getInitializedRSACipher(int cipherMode, Key entry) {
        // A new RSA cipher is made for each call, so encrypt and decrypt never share cipher state.
        Cipher cipher = getRSACipherInstance();
        initializeCipher(cipherMode, entry, cipher);
        return cipher;
    }

    private void initializeCipher(int cipherMode, Key entry, Cipher cipher) {
        try {
            cipher.init(cipherMode, entry);
        } catch (InvalidKeyException e) {
            throw new DalbenexSecurityException("Unable to initialize RSA cipher", e);
        }
    }

    private Cipher getRSACipherInstance() {
        try {
            // The provider is named explicitly, so a device without "AndroidOpenSSL" fails here
            // with DalbenexSecurityException.
            return Cipher.getInstance(CIPHER_TRANSFORMATION_RSA, SSL_PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
            throw new DalbenexSecurityException("Unable to get instance of RSA cipher", e);
        }
    }
}
