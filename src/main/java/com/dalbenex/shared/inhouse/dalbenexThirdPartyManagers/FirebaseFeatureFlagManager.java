/*
 * Wraps the Firebase Remote Config singleton so feature flags can be read through
 * FeatureFlagInHouseLink. The constructor turns on developer mode only for debuggable builds,
 * starts one fetch, and activates the fetched values when that fetch completes. Until then, reads
 * return whatever values are already active. Callers that need the fresh values register through
 * addOnFeatureFlagValuesFetchedTask, which attaches to that same fetch task.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.support.annotation.NonNull;

import com.dalbenex.android_dalbenex_sdk3.managers.FeatureFlagInHouseLink;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Class responsible for managing Firebase feature flags
 */
public class FirebaseFeatureFlagManager implements FeatureFlagInHouseLink
{
    private FirebaseRemoteConfig config;
    private final Task<Void> fetchTask;

    private final static String USE_CUSTOM_IMAGE_IN_CART = "use_custom_image_in_cart";

    public FirebaseFeatureFlagManager()
    {
        this.config = FirebaseRemoteConfig.getInstance();

        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(ConfigUtils.isDebuggableBuild())
                .build();
        this.config.setConfigSettings(configSettings);

        this.fetchTask = this.config.fetch();

        this.fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Runs whether or not the fetch succeeded, because the task result is never
                // checked.
                config.activateFetched();
            }
        });
    }

    @Override
    public boolean shouldShowCustomImageInCart()
    {
        // Returns false when the key has neither a fetched nor a default value, which is the
        // Remote Config default for booleans.
        return config.getBoolean(USE_CUSTOM_IMAGE_IN_CART);
    }

    @Override
    public boolean getBoolean(String key) {

        return config.getBoolean(key);
    }

    @Override
    public String getString(String key) {

        return config.getString(key);
    }

    @Override
    public void addOnFeatureFlagValuesFetchedTask(final OnFeatureFlagValuesFetchedListener whenValuesFetched) {

        if (fetchTask != null) {

            // If the fetch has already finished, the Task API still calls this listener, so late
            // callers are notified too. The callback fires on failure as well as on success.
            fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    whenValuesFetched.onFeatureFlagsFetched();
                }
            });
        }
    }
}
