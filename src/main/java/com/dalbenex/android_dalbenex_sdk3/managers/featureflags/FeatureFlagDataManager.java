package com.dalbenex.android_dalbenex_sdk3.managers.featureflags;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.v7.preference.PreferenceManager;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.FeatureFlagValue;

import java.util.HashMap;
import java.util.Map;

/**
 Provides feature flag values, combining remotely fetched values with locally stored overrides.
 */
public class FeatureFlagDataManager {
    private final FeatureFlagValueFetcher.Factory valueFetcherFactory;

    private MutableLiveData<Map<String, FeatureFlagValue>> featureFlagLiveData;

    public FeatureFlagDataManager() {
        this(
            new FeatureFlagValueFetcher.Factory(
                FirebaseRemoteFeatureFlagManager.getInstance(),
                PreferenceManager.getDefaultSharedPreferences(DalbenexContextManager.getApplicationContext())));
    }

    public FeatureFlagDataManager(FeatureFlagValueFetcher.Factory valueFetcherFactory) {
        this.valueFetcherFactory = valueFetcherFactory;
    }

    /**
     Posts the current feature flag data, preferring local values, to the LiveData object.
     @return A live data object to catch updates to Feature Flag Data
     */
    public LiveData<Map<String, FeatureFlagValue>> getFeatureFlagLiveData() {
        if (featureFlagLiveData == null) {
            featureFlagLiveData = new MutableLiveData<>();
        }

        featureFlagLiveData.postValue(getLocalFirstData());

        return featureFlagLiveData;
    }

    public boolean shouldShowCustomImageInCart() {
        FeatureFlagValue value =
            getLocalFirstValue(FeatureFlagKey.USE_CUSTOM_IMAGE_IN_CART);

        return value.asBoolean(false);
    }

    public boolean appAsWebView() {
        FeatureFlagValue value =
            getLocalFirstValue(FeatureFlagKey.USE_WEB_VIEW_FOR_APP);

        return value.asBoolean(false);
    }

    /**
     Gives the locally stored value for the key, falling back to the remote value.
     @param key the feature flag key value
     @return The value of this key
     */
    private FeatureFlagValue getLocalFirstValue(FeatureFlagKey key) {
        return getValue(key, true);
    }

    /**
     @param key key value
     @param shouldCheckLocalSettings Whether a locally stored value takes priority over the remote value.
     @return the value of this particular preference
     */
    private FeatureFlagValue getValue(FeatureFlagKey key, boolean shouldCheckLocalSettings) {
        String type = key.getType();
        FeatureFlagValueFetcher valueFetcher =
            valueFetcherFactory.getValueFetcherForType(type);

        FeatureFlagValue remote = valueFetcher.getRemoteValue(key);

        return shouldCheckLocalSettings ?
            valueFetcher.getLocalValue(key, remote) : remote;
    }

    /**
     Posts the remote values of all feature flags, ignoring local overrides.
     */
    public void resetToFirebaseVersion() {
        Map<String, FeatureFlagValue> _event = getRemoteData();
        if (featureFlagLiveData == null) {
            featureFlagLiveData = new MutableLiveData<>();
        }
        featureFlagLiveData.postValue(_event);
    }

    /**
     * Use local data before remote data for all property types
     *
     * @return a map of FeatureFlagKey key string -> Value
     */
    private Map<String, FeatureFlagValue> getLocalFirstData() {
        return getDataOnAllFeatureFlags(true);
    }

    /**
     * A view of the data that uses only the values provided by the server
     *
     * @return a map of FeatureFlagKey key string -> Value
     */
    private Map<String, FeatureFlagValue> getRemoteData() {
        return getDataOnAllFeatureFlags(false);
    }

    /**
     * @param shouldCheckLocalSettings whether locally stored values take priority over remote values
     * @return All of the feature Properties
     */
    private Map<String, FeatureFlagValue> getDataOnAllFeatureFlags(boolean shouldCheckLocalSettings) {
        Map<String, FeatureFlagValue> keyToValues = new HashMap<>();

        for (FeatureFlagKey flag : FeatureFlagKey.values()) {
            FeatureFlagValue featureFlagValue = getValue(flag, shouldCheckLocalSettings);
            keyToValues.put(flag.getKeyString(), featureFlagValue);
        }

        return keyToValues;
    }

    /**
     Feature flag keys with the type of their value.
     */
    public enum FeatureFlagKey {
        USE_CCP_API_FOR_PDP("use_ccp_api_for_pdp", "boolean"),
        USE_CUSTOM_IMAGE_IN_CART("use_custom_image_in_cart", "boolean"),
        USE_WEB_VIEW_FOR_APP("use_web_view_for_app", "boolean");

        private final String keyString;
        private final String fetchMethodName;

        FeatureFlagKey(String keyString, String fetchMethodName) {
            this.keyString = keyString;
            this.fetchMethodName = fetchMethodName;
        }

        public String getKeyString() {
            return keyString;
        }

        public String getType() {
            return fetchMethodName;
        }
    }
}
