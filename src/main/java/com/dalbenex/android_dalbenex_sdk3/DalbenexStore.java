package com.dalbenex.android_dalbenex_sdk3;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.managers.InitializationManager;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;

/**
 * Entry point of the store for the host app.
 */
public class DalbenexStore {

    /**
     * Why the store was last started or shut down.
     */
    public enum ShutDownReason {
        STORE_IN_USE,
        INITIALIZATION_TIMEOUT
    }

    private static ShutDownReason shutdownType;

    private DalbenexStore() {

    }

    /**
     * Starts the store: the token is parsed and the initialization pipeline started before the
     * splash screen opens, since every store screen reads the token when it is created.
     *
     * @param storeToken the store token
     * @param deepLink   the link to open once the store is initialized, or null for the home screen
     * @throws IllegalArgumentException when the token is null or invalid
     */
    public static void startStore(String storeToken, @Nullable String deepLink) {
        InitializationManager.getInstance().startStoreInitializationPipeline(storeToken, deepLink);
        Navigator.launchInitialStoreStart();
    }

    public static synchronized void setShutdownType(ShutDownReason shutDownReason) {
        shutdownType = shutDownReason;
    }
}
