/*
 * Stores byte arrays as Base64 strings in one private SharedPreferences file, whose name comes
 * from a string resource. Encrypted data and its IV go under separate keys. The IV key is built
 * from the data key with IV_KEY_FORMAT, so both methods for a key pair find the same entry.
 */
package com.dalbenex.android_dalbenex_sdk3.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

public class DalbenexByteStorage {
    private static final String IV_KEY_FORMAT = "%1$s_dalbenex_iv";

    /**
     * Stays the same for the object's lifetime. Marshaller gives one instance to both
     * CipherGenerator and DalbenexStorageVault, so the IVs and the data share this file.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Needs DalbenexContextManager to already hold the application context, because every
     * Marshaller field builds one of these on construction.
     */
    public DalbenexByteStorage() {
        Context context = DalbenexContextManager.getApplicationContext();
        String fileName = context.getResources().getString(R.string.dalbenex_data_file);
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean putEncryptedByteArray(String key, byte[] value) {
        // Base64.DEFAULT may insert line breaks. Decoding with the same flag in the getters
        // restores the same bytes.
        String encodedValue = Base64.encodeToString(value, Base64.DEFAULT);
        return putInVault(key, encodedValue);
    }

    public boolean putInitVector(String key, byte[] value) {
        String encodedValue = Base64.encodeToString(value, Base64.DEFAULT);

        // An IV written under "encrypted_password_storage_key" is stored as
        // "encrypted_password_storage_key_dalbenex_iv", beside the data.
        key = formatKeyForIV(key);
        return putInVault(key, encodedValue);
    }

    @Nullable
    public byte[] getEncryptedByteArray(String key) {
        String encodedValue = getFromVault(key);
        // A missing key returns null, and callers treat null as "nothing stored".
        if (encodedValue != null) {
            return Base64.decode(encodedValue, Base64.DEFAULT);
        } else {
            return null;
        }
    }

    @Nullable
    public byte[] getInitVector(String key) {
        key = formatKeyForIV(key);

        String encodedValue = getFromVault(key);
        if (encodedValue != null) {
            return Base64.decode(encodedValue, Base64.DEFAULT);
        } else {
            return null;
        }
    }

    /**
     * Checks the raw key only. For a data key this says whether encrypted data exists, and it does
     * not look at the IV entry.
     */
    public boolean containsKey(String key) {
        return sharedPreferences.contains(key);
    }

    private boolean putInVault(String key, String encodedValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, encodedValue);
        // commit() writes synchronously and returns whether the write reached storage, so the
        // boolean callers receive reflects the disk write and the calling thread waits for it.
        return editor.commit();
    }

    private String getFromVault(String key) {
        final String defaultValue = null;
        // A null default lets callers tell a missing key apart from a stored empty string.
        return sharedPreferences.getString(key, defaultValue);
    }

    // The IV is stored under its own key, derived from the data key.
    private String formatKeyForIV(String key) {
        return String.format(IV_KEY_FORMAT, key);
    }

}
