/*
 * Connects feature flags from FeatureFlagDataManager to a preferences screen. Observing
 * getFeatureFlags caches the latest flag map, and updatePreferences then writes each cached value
 * into the preference whose key matches the flag name. Switch preferences get a boolean and
 * edit-text preferences get a string; other preference types are left alone.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.FeatureFlagValue;

import java.util.Map;

public class FeatureFlagViewModel extends AndroidViewModel {

    private FeatureFlagDataManager featureFlagManager;
    private Map<String, FeatureFlagValue> featureFlags;

    public FeatureFlagViewModel(@NonNull Application application) {
        this(application, new FeatureFlagDataManager());

    }

    @VisibleForTesting
    FeatureFlagViewModel(@NonNull Application application, FeatureFlagDataManager featureFlagManager) {
        super(application);
        this.featureFlagManager = featureFlagManager;
    }

    /**
     * Transformations.map runs its function only while the returned LiveData is observed, and each
     * call wraps the manager's LiveData anew. The emitted value is always null; caching the map is
     * the only effect.
     */
    public LiveData<Void> getFeatureFlags() {
        return Transformations.map(featureFlagManager.getFeatureFlagLiveData(), new Function<Map<String, FeatureFlagValue>, Void>() {
            @Override
            public Void apply(Map<String, FeatureFlagValue> input) {
                featureFlags = input;
                return null;
            }
        });
    }

    /**
     * Needs at least one emission to have been cached through an observed getFeatureFlags;
     * featureFlags stays null until then.
     */
    public void updatePreferences(PreferenceFinder preferenceFinder) {
        for (Map.Entry<String, FeatureFlagValue> entry : featureFlags.entrySet()) {
            String featureFlagName = entry.getKey();
            FeatureFlagValue featureFlagValue = entry.getValue();
            updateFeatureFlagValue(preferenceFinder.findPref(featureFlagName), featureFlagValue);
        }
    }

    public void resetToFirebaseVersion() {
        featureFlagManager.resetToFirebaseVersion();
    }

    /**
     * Returns early when there is no matching preference or a null value. false and "" are passed
     * as the defaults to the value's converters.
     */
    private void updateFeatureFlagValue(Preference pref, FeatureFlagValue featureFlagValue) {
        if (pref == null || featureFlagValue == null) {
            return;
        }
        if (pref instanceof SwitchPreferenceCompat) {
            ((SwitchPreferenceCompat) pref).setChecked(featureFlagValue.asBoolean(false));
            return;
        }
        if (pref instanceof EditTextPreference) {
            String textValue = featureFlagValue.asString("");
            ((EditTextPreference) pref).setText(textValue);
            return;
        }
    }


    /**
     * Lets the caller supply the key lookup; a null result for a key is skipped by
     * updateFeatureFlagValue.
     */
    public interface PreferenceFinder {
        Preference findPref(String prefKey);
    }
}
