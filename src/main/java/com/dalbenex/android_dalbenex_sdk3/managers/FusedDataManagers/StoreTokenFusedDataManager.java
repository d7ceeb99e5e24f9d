/*
 * Decrypts a Base64 AES store token, checks that its '~'-separated fields are all non-empty,
 * caches the resulting StoreToken and saves it to persistent data on a background thread. The
 * getters read that cached token, or on first use load the stored one with id 1. A successful
 * parse changes what every later getter returns, and destroy drops the singleton so that the next
 * instance reloads from persistence.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.util.Base64;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.StoreToken;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Store token data manager
 */
public class StoreTokenFusedDataManager {
    private static final String TAG = "TokenFDM";

    // Singleton instance
    private static StoreTokenFusedDataManager instance;
    private final DalbenexPersistentData data;
    private StoreToken storeToken;

    //region LifeCycle
    private StoreTokenFusedDataManager() {
        data = DalbenexPersistentData.getInstance();
    }

    //endregion

    //region Singleton
    public static synchronized StoreTokenFusedDataManager getInstance() {
        if (instance == null) {
            instance = new StoreTokenFusedDataManager();
        }

        return instance;
    }

    /**
     * Throws IllegalArgumentException for null input, for a decode or decrypt failure, or for any
     * empty field. The cached token changes only after every check has passed.
     */
    public synchronized void parseAndSetTokenIfValid(String rawStoreTokenString) {

        String privateKey = "YOUR_16_BYTE_KEY";
        byte[] keyBytes = StringUtils.safeGetBytesUTF8(privateKey);
        SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
        String decryptedString;
        if (rawStoreTokenString == null)
            throw new IllegalArgumentException("Failed to initialize token, please check your token input and try again");
        try {
            byte[] encrypted = Base64.decode(rawStoreTokenString, Base64.NO_WRAP);
            // With NoPadding, the decoded bytes must fill whole 16-byte AES blocks; otherwise
            // doFinal throws IllegalBlockSizeException, which is rethrown below as
            // IllegalArgumentException.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            decryptedString = new String(cipher.doFinal(encrypted), "UTF-8");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            FanLog.e(TAG, "Failed to initialize token, please check your token input and try again", e);
            throw new IllegalArgumentException("Failed to initialize token, please check your token input and try again", e);
        }

        // Strip the trailing '0' padding
        int endIndex = decryptedString.length() - 1;
        // Scans back over the trailing '0' characters: "7~abc0000" becomes "7~abc", and a string
        // made only of '0' becomes empty and is rejected below.
        while (endIndex >= 0 && decryptedString.charAt(endIndex) == '0') {
            endIndex--;
        }
        endIndex++;
        decryptedString = decryptedString.substring(0, endIndex);

        // A limit of -1 keeps trailing empty fields, so "7~abc~" yields ["7","abc",""] and fails
        // the check instead of silently losing its last field.
        String[] siteIdAndTokenParams = decryptedString.split("~", -1);

        for (int i=0; i<siteIdAndTokenParams.length; i++) {
            if (StringUtils.isEmpty(siteIdAndTokenParams[i])) {
                FanLog.e(TAG, "Failed to initialize token, please check your token input and try again");
                throw new IllegalArgumentException("Failed to initialize token, please check your token input and try again");
            }
        }

        storeToken = new StoreToken(rawStoreTokenString, siteIdAndTokenParams);

        // The runnable reads the storeToken field when it runs, so if a later parse has already
        // finished, that newer token is the one saved.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                data.updateObject(storeToken);
            }
        });
    }

    public synchronized String getSiteIdFromToken() {

        return getStoreToken().getSiteId();
    }
    public String getLeagueName() {
        return getStoreToken().getLeagueName();
    }

    public String getTeamName() {
        return getStoreToken().getTeamName();
    }

    public String getTemplate() {
        return getStoreToken().getTemplate();
    }

    public String getRawStoreTokenString() {
        return getStoreToken().getRawStoreTokenString();
    }

    public String getHost() {
        return getStoreToken().getHost();
    }

    public boolean isQc() {
        // The comparison ignores case, so "QC" also counts; a null environment gives false.
        return "qc".equalsIgnoreCase(getStoreToken().getEnvironment());
    }

    /**
     * An empty StoreToken is used when nothing is stored, so the getters never dereference null
     * here.
     */
    private StoreToken getStoreToken() {
        if (storeToken == null) {
            storeToken = data.getObjectOfType(StoreToken.class, 1L);
            if (storeToken == null) storeToken = new StoreToken();
        }

        return storeToken;
    }

    /**
     * The next getInstance builds a manager with an empty cache, which then reloads the token from
     * persistence.
     */
    public static void destroy() {
        instance = null;
    }

    //endregion

    private static final class Environments {
        static final String ENVIRONMENT_DEV = "dev";
        static final String ENVIRONMENT_QC = "qc";
        static final String ENVIRONMENT_PRODUCTION = "prod";
    }
}
