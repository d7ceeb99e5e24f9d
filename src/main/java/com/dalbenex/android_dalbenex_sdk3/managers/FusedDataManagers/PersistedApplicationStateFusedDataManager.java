/*
 * Keeps one in-memory copy of the app's persisted state record and one of the sort-orders record.
 * Each is loaded lazily from `data` under id 1 and handed back to `data.updateObject` after each
 * change. Getters read the cached copy, and setters change it first and then write it, so reads
 * see new values before the write finishes. The onboarding query answers on a background executor
 * through a callback. Sort orders are sent to the callback from the cache first and then replaced
 * by the server's reply when the request succeeds.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.PersistedApplicationState;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SortOrders;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayBiometricStatus;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PersistedApplicationStateFusedDataManager extends FusedDataManager {

    private static final String TAG = "ApplicationStateFDM";
    /**
     * Shared instance; `destroy()` clears it so the next `getInstance()` builds a new manager
     * whose caches start empty and reload from `data`.
     */
    private static PersistedApplicationStateFusedDataManager instance;
    /**
     * Held only in memory and never written, so it starts false for every new instance, including
     * one made after `destroy()`.
     */
    private boolean wasOnBoardingCompletedThisLaunch = false;
    /**
     * Null until the first `getPersistedApplicationState()` call loads or creates it.
     */
    private PersistedApplicationState persistedApplicationState;
    private SortOrders sortOrdersPersistableObject;

    private PersistedApplicationStateFusedDataManager() {
    }

    public static synchronized PersistedApplicationStateFusedDataManager getInstance() {
        if (instance == null) {
            instance = new PersistedApplicationStateFusedDataManager();
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * The read runs on the executor, not the caller's thread, because the first access may load
     * the record from `data`; the answer arrives through `onBackgroundTasksComplete`.
     */
    public void isOnboardingCompleted(final DataManagerCallbackInterface<Boolean> callback) {
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                callback.onBackgroundTasksComplete(getPersistedApplicationState().isOnboardingCompleted());
            }
        });
    }

    public boolean wasOnboardingCompletedThisLaunch() {
        return wasOnBoardingCompletedThisLaunch;
    }

    public void setOnboardingCompleted(boolean isOnboardingCompleted) {
        // The old value is read before it is overwritten so the false-to-true change can be
        // detected: old false and new true sets the flag, old true and new true leaves it alone,
        // and passing false never clears it.
        final boolean wasAlreadyOnboarded = getPersistedApplicationState().isOnboardingCompleted();
        getPersistedApplicationState().setOnboardingCompleted(isOnboardingCompleted);
        if (!wasAlreadyOnboarded && isOnboardingCompleted) {
            wasOnBoardingCompletedThisLaunch = true;
        }
        // Only the write runs asynchronously; the in-memory copy has already changed, so
        // `isOnboardingCompleted` sees the new value at once.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                data.updateObject(getPersistedApplicationState());
            }
        });
    }

    public boolean hasBeenMigrated() {
        return getPersistedApplicationState().hasBeenMigrated();
    }

    public void setHasBeenMigrated(boolean hasBeenMigrated) {
        getPersistedApplicationState().setHasBeenMigrated(hasBeenMigrated);
        data.updateObject(getPersistedApplicationState());
    }

    public boolean hasSeenLoyalty() {
        return getPersistedApplicationState().hasSeenLoyalty();
    }

    public void setHasSeenLoyalty(boolean hasSeenLoyalty) {
        // Skips the write when the stored value already matches.
        if (hasSeenLoyalty == hasSeenLoyalty()) {
            return;
        }
        getPersistedApplicationState().setHasSeenLoyalty(hasSeenLoyalty);
        data.updateObject(getPersistedApplicationState());
    }

    public boolean isBiometricEnabled() {
        return getPersistedApplicationState().getBiometricStatus() == DisplayBiometricStatus.BIOMETRIC_ON;
    }

    public DisplayBiometricStatus getBiometricStatus() {
        return getPersistedApplicationState().getBiometricStatus();
    }

    public void setBiometricEnabled(boolean isEnabled) {
        // A boolean maps only to ON or OFF; UN_SET is set in this class only by
        // `resetBiometricStatus`, and `isBiometricEnabled` returns false for both OFF and UN_SET.
        DisplayBiometricStatus status = isEnabled ? DisplayBiometricStatus.BIOMETRIC_ON : DisplayBiometricStatus.BIOMETRIC_OFF;
        getPersistedApplicationState().setBiometricStatus(status);
        data.updateObject(getPersistedApplicationState());
    }

    public void resetBiometricStatus() {
        getPersistedApplicationState().setBiometricStatus(DisplayBiometricStatus.BIOMETRIC_UN_SET);
        data.updateObject(getPersistedApplicationState());
    }

    public boolean shouldShowAppRatingDialog() {
        // True only when the app is in-house and rating has not been marked completed; for any
        // other app it is always false.
        return ConfigUtils.isInHouseApp() && !getPersistedApplicationState().isAppRatingCompleted();
    }

    public void setAppRatingCompleted(boolean isAppRatingCompleted) {
        getPersistedApplicationState().setAppRatingCompleted(isAppRatingCompleted);
        data.updateObject(getPersistedApplicationState());
    }

    /**
     * The callback may get two deliveries: cached orders through `onInitialData` at once, then
     * fresh orders through `onBackgroundTasksComplete`. An unsuccessful response brings no
     * completion call from this method.
     */
    public void getSortOrder(final DataManagerCallback<List<String>> getSortOrdersCallback) {
        //initialize data with cache data
        getSortOrdersCallback.onInitialData(getSortOrdersPersistableObject().getSortOrders());
        api.getSortOrder().enqueue(new DalbenexApiCallback<ResponseBody>(getSortOrdersCallback) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The base callback sees each response before the success check below.
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // The body is kept as a raw string; `SortOrders` turns it into the
                    // `List<String>` that `getSortOrders` returns.
                    String jsonResponse = "";
                    try {
                        jsonResponse = response.body().string();
                    } catch (IOException ex) {
                        FanLog.e(TAG, "IO exception in sortOrder response parsing" + ex);
                        getSortOrdersCallback.onBackgroundTasksComplete(getSortOrdersPersistableObject().getSortOrders());
                        return;
                    }
                    getSortOrdersPersistableObject().setSortOrders(jsonResponse);
                    data.updateObject(getSortOrdersPersistableObject());
                    getSortOrdersCallback.onBackgroundTasksComplete(getSortOrdersPersistableObject().getSortOrders());
                }
            }
        });
    }

    /**
     * Synchronized so that a first call from the executor and one from the caller's thread cannot
     * both load the record. If no record with id 1 is stored, a new default object is used, and it
     * is written only when a setter runs.
     */
    private synchronized PersistedApplicationState getPersistedApplicationState() {
        if (persistedApplicationState == null) {
            persistedApplicationState = data.getObjectOfType(PersistedApplicationState.class, 1L);
            if (persistedApplicationState == null) {
                persistedApplicationState = new PersistedApplicationState();
            }
        }
        return persistedApplicationState;
    }

    /**
     * Same lazy load-or-create of record 1 as the application state, for the sort-orders object.
     */
    private SortOrders getSortOrdersPersistableObject() {
        if (sortOrdersPersistableObject == null) {
            sortOrdersPersistableObject = data.getObjectOfType(SortOrders.class, 1L);
            if (sortOrdersPersistableObject == null) {
                sortOrdersPersistableObject = new SortOrders();
            }
        }
        return sortOrdersPersistableObject;
    }

}
