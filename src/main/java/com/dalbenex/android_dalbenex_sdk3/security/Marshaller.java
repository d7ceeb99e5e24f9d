/*
 * Base class that stores strings encrypted under string keys. Its three components share one
 * DalbenexByteStorage: CipherGenerator builds a cipher for a key and mode, DalbenexStorageVault
 * encrypts or decrypts with it, and the byte storage holds the results. The protected synchronous
 * putSecureData and getSecureData do this on the caller's thread. The public overloads run them on
 * an executor and report through a DataManagerCallback. Subclasses use the package-private
 * getCipher, encryptAndPutData and getAndDecryptData to supply their own authenticated cipher in
 * place of generating one.
 */
package com.dalbenex.android_dalbenex_sdk3.security;

import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.security.crypto.CipherGenerator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import javax.crypto.Cipher;

public class Marshaller {
    /**
     * Field initialisers run before any subclass constructor body. Building a Marshaller therefore
     * opens the preferences file at once.
     */
    private final DalbenexByteStorage byteStorage = new DalbenexByteStorage();

    private final CipherGenerator cipherGenerator = new CipherGenerator(byteStorage);
    private final DalbenexStorageVault storageVault = new DalbenexStorageVault(byteStorage);

    public Marshaller() {
        super();
    }

    /**
     * The work runs inside a Runnable given to ThreadUtils.runOnExecutor, and the callback is
     * called from inside that Runnable. A runtime failure and a false result from the write both
     * lead to onError.
     */
    public void putSecureData(final String key, final String value, final DataManagerCallback<Void> callback) {
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // Catches runtime failures such as the vault's unchecked encryption exception
                    // and turns them into saved = false.
                    saved = putSecureData(key, value);
                } catch (RuntimeException e) {
                    saved = false;
                }
                if (saved) {
                    callback.onBackgroundTasksComplete(null);
                } else {
                    callback.onError("Failed to save data", null);
                }
            }
        });
    }

    public void getSecureData(final String key, final DataManagerCallback<String> callback) {
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // A stored empty string, a missing key and data that can't be read all become ""
                // here, so all are reported through onError.
                String value;
                try {
                    value = getSecureData(key, "");
                } catch (RuntimeException e) {
                    value = "";
                }
                if (StringUtils.isEmpty(value)) {
                    callback.onError("Retrieved value is null", null);
                } else {
                    callback.onBackgroundTasksComplete(value);
                }
            }
        });
    }

    /**
     * synchronized on this instance, so two writes on the same Marshaller cannot interleave cipher
     * generation and storage. Reads are not synchronized.
     */
    protected synchronized boolean putSecureData(String key, String data) {
        Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);
        return encryptAndPutData(key, cipher, data);
    }

    protected String getSecureData(String key, String defaultData) {
        // A missing key returns defaultData without generating a cipher. So ClientAuthMarshaller
        // gets "" on first use.
        if (byteStorage.containsKey(key)) {
            Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
            return getAndDecryptData(key, cipher);
        } else {
            return defaultData;
        }
    }

    /**
     * Package-private, so BiometricMarshaller can get the cipher it passes to fingerprint
     * authentication.
     */
    Cipher getCipher(String key, int encryptMode) {
        return cipherGenerator.generateCipher(key, encryptMode);
    }

    /**
     * Takes a cipher from outside, so a cipher already unlocked by authentication can encrypt in
     * place of one from getCipher.
     */
    boolean encryptAndPutData(String key, Cipher cipher, String data) {
        return storageVault.encryptAndPutData(key, cipher, data);
    }

    String getAndDecryptData(String key, Cipher cipher) {
        return storageVault.getAndDecryptData(key, cipher);
    }

}
