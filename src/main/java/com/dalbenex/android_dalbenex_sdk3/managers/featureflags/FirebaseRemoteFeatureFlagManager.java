package com.dalbenex.android_dalbenex_sdk3.managers.featureflags;

import com.dalbenex.android_dalbenex_sdk3.managers.FeatureFlagInHouseLink;

/**
This manager is just a singleton that has a link to the registered in-house feature flag source
 * and forwards value lookups to it.
*/
public class FirebaseRemoteFeatureFlagManager {
    private FeatureFlagInHouseLink link;
    private static FirebaseRemoteFeatureFlagManager instance;

    private FirebaseRemoteFeatureFlagManager() { }

    public static synchronized FirebaseRemoteFeatureFlagManager getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteFeatureFlagManager();

        return instance;
    }

    public void registerInHouseLink(FeatureFlagInHouseLink link) {
        this.link = link;
    }

    public boolean getBooleanValueForKey(String keyString) {
        return link.getBoolean(keyString);
    }

    public String getStringValueForKey(String keyString) {
        return link.getString(keyString);
    }

    public void addOnCompleteTask(FeatureFlagInHouseLink.OnFeatureFlagValuesFetchedListener task) {
        link.addOnFeatureFlagValuesFetchedTask(task);
    }
}
