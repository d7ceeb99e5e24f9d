/*
 * Copies values kept in the "dalbenex_prefs" SharedPreferences into the current stores: the saved
 * user, benched cart items, the session token, the cart and favorites. Each kind has its own
 * migrate method, and the ones that read preferences return early when their key is missing.
 * isUpgradingFromPrevVersion reports whether a launch marker was stored. finish drops the
 * singleton once migration is over.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.events.UpdatedFavoritesEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiUser;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.eventbus.BusProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The LegacyDataManager is a class that should only be used when migrating data to use the new classes
 * for persistence. It reads the raw data persisted in SharedPreferences by the previous version
 * and uses that data to populate the models handled by the FusedDataManagers.
 */

public class LegacyDataManager extends FusedDataManager {

    private static final String TAG = "LegacyDataManager";
    private static final String PREFERENCES_NAME = "dalbenex_prefs";

    private static LegacyDataManager legacyDataManager;

    private SharedPreferences sharedPreferences;

    /**
     * Opens the private preferences file that holds the legacy keys.
     */
    private LegacyDataManager(Context context) {
        super();
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized LegacyDataManager getInstance(Context context) {
        if (legacyDataManager == null) {
            legacyDataManager = new LegacyDataManager(context);
        }
        return legacyDataManager;
    }


    /**
     * Parses the stored user JSON and decrypts its password with the stored key. It then saves a
     * converted User that carries the encrypted password, the decrypted password and the key.
     */
    public void migrateSavedUser() {
        String userJson = sharedPreferences.getString(Keys.USER, null);
        MapiUser mapiUser = null;
        if (userJson != null) {
            mapiUser = new Gson().fromJson(userJson, MapiUser.class);
        }

        if (mapiUser != null) {
            String pass = mapiUser.getPassword();
            String key = mapiUser.getKey();
            String decryptedPass = UserFusedDataManager.decrypt(pass, key);
            // an empty result means the stored password could not be decrypted
            if (StringUtils.isEmpty(decryptedPass)) {
                return;
            }

            User user = modelConverter.convertUser(mapiUser);
            user.setEncryptedPassword(pass);
            user.setDecryptedPassword(decryptedPass);
            user.setStoredKey(key);

            data.addObject(user);
        }
    }

    public void migrateBenchedItems() {
        // A TypeToken tells Gson the list's element type; without it, elements would not be parsed
        // as MapiOrderItem.
        Type listType = new TypeToken<List<MapiOrderItem>>(){}.getType();
        String benchedItemsJson = sharedPreferences.getString(Keys.BENCHED_ITEMS, null);
        if (benchedItemsJson == null) {
            return;
        }

        List<MapiOrderItem> benchedItems = new Gson().fromJson(benchedItemsJson, listType);

        // A null or empty list adds nothing to the cart.
        if (benchedItems != null && benchedItems.size() > 0) {
            // The migrated items go back onto the bench
            FusedCartManager.getInstance().mergeCartItems(benchedItems, CartItem.CartState.BENCHED);
        }
    }

    public void migrateSession() {
        String session = sharedPreferences.getString(Keys.F_SESSION_AUTH_TOKEN, null);
        // A null or whitespace-only token leaves the current session untouched.
        if (StringUtils.isBlank(session)) {
            return;
        }

        DefaultRestHeadersFusedDataManager.getInstance().setSession(session);
    }

    public void migrateCart() {
        FusedCartManager.getInstance().migrateCartItems();
    }

    public boolean isUpgradingFromPrevVersion () {
        // A missing key reads as 0, so any non-zero stored value counts as an upgrade.
        int prevVersion = sharedPreferences.getInt(Keys.FIRST_LAUNCH, 0);
        return prevVersion != 0;
    }

    public void migrateFavorites() {
        // Favorites are not read from preferences; they are fetched again through
        // MiscFusedDataManager. Success posts an UpdatedFavoritesEvent on the UI thread, and an
        // error is only logged.
        MiscFusedDataManager.getInstance().getFavoritesFromMapi(new DataManagerCallback<Void>() {

            @Override
            public void onBackgroundTasksComplete(final Void response) {
                BusProvider.getInstance().postOnUiThread(new UpdatedFavoritesEvent());
            }

            @Override
            public void onError(final String error, @Nullable final RetryOnErrorCallback retryCallback) {
                FanLog.e(TAG,"Got error when migrating favorites - " + error);
            }
        });
    }

    /**
     * Clears the singleton so a later getInstance builds a new one; the preferences themselves are
     * not cleared.
     */
    public static void finish() {
        legacyDataManager = null;
    }


    /**
     * Preference keys under which the legacy values were stored.
     */
    private static final class Keys {
        private static final String USER = "dalbenex_user";
        private static final String BENCHED_ITEMS = "benched_items";
        private static final String F_SESSION_AUTH_TOKEN = "f_session_auth_token";
        private static final String FIRST_LAUNCH = "first_launch";
    }
}
