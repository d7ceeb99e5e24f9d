/*
 * Pairs a remote value source with a local override source for one flag type and exposes both
 * through one object. Factory chooses the pair from the key's type name, boolean or string, and
 * throws IllegalStateException for any other name. Remote values come from
 * FirebaseRemoteFeatureFlagManager by key string. Local values come from SharedPreferences under
 * the same key, with the remote value as the default, so a stored preference overrides the remote
 * value and, when absent, falls back to it.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.featureflags;

import android.content.SharedPreferences;

import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.FeatureFlagValue;

public class FeatureFlagValueFetcher {
    private final RemoteValueFetcher remoteValueFetcher;
    private final LocalValueFetcher localValueFetcher;

    private FeatureFlagValueFetcher(
            RemoteValueFetcher remoteValueFetcher,
            LocalValueFetcher localValueFetcher) {
        this.remoteValueFetcher = remoteValueFetcher;
        this.localValueFetcher = localValueFetcher;
    }

    public FeatureFlagValue getRemoteValue(FeatureFlagDataManager.FeatureFlagKey key) {
        return remoteValueFetcher.getRemoteValue(key);
    }

    public FeatureFlagValue getLocalValue(FeatureFlagDataManager.FeatureFlagKey key, FeatureFlagValue remote) {
        return localValueFetcher.getLocalValue(key, remote);
    }

    /**
     * Holds the shared remote manager and preferences, and every fetcher it builds reuses these
     * same two instances.
     */
    public static class Factory {
        private final FirebaseRemoteFeatureFlagManager featureFlagManager;
        private final SharedPreferences localPrefs;

        public Factory(FirebaseRemoteFeatureFlagManager featureFlagManager, SharedPreferences sharedPreferences) {
            this.featureFlagManager = featureFlagManager;
            this.localPrefs = sharedPreferences;
        }

        public FeatureFlagValueFetcher getValueFetcherForType(String type) {
            RemoteValueFetcher remoteValueFetcher;
            LocalValueFetcher localValueFetcher;

            // Because equalsIgnoreCase is used, "Boolean" and "BOOLEAN" match too; a null type
            // throws NullPointerException here.
            if (type.equalsIgnoreCase("boolean")) {
                remoteValueFetcher = new BooleanRemote(featureFlagManager);
                localValueFetcher = new BooleanLocal(localPrefs);
            }
            else if (type.equalsIgnoreCase("string")) {
                remoteValueFetcher = new StringRemote(featureFlagManager);
                localValueFetcher = new StringLocal(localPrefs);
            }
            else {
                throw new IllegalStateException(String.format("Unknown type: '%s'", type));
            }

            // A new fetcher is built on each call, holding no state beyond its two sources.
            return new FeatureFlagValueFetcher(remoteValueFetcher, localValueFetcher);
        }
    }

    private interface RemoteValueFetcher {
        FeatureFlagValue getRemoteValue(FeatureFlagDataManager.FeatureFlagKey key);
    }

    /**
     * Asks the remote manager for the key's boolean and wraps it as a FeatureFlagValue.
     */
    private static class BooleanRemote implements RemoteValueFetcher {
        private final FirebaseRemoteFeatureFlagManager featureFlagManager;

        BooleanRemote(FirebaseRemoteFeatureFlagManager featureFlagManager) {
            this.featureFlagManager = featureFlagManager;
        }

        @Override
        public FeatureFlagValue getRemoteValue(FeatureFlagDataManager.FeatureFlagKey key) {
            return new FeatureFlagValue(
                featureFlagManager.getBooleanValueForKey(key.getKeyString()));
        }
    }

    private static class StringRemote implements RemoteValueFetcher {
        private final FirebaseRemoteFeatureFlagManager featureFlagManager;

        StringRemote(FirebaseRemoteFeatureFlagManager featureFlagManager) {
            this.featureFlagManager = featureFlagManager;
        }

        @Override
        public FeatureFlagValue getRemoteValue(FeatureFlagDataManager.FeatureFlagKey key) {
            return new FeatureFlagValue(
                featureFlagManager.getStringValueForKey(key.getKeyString()));
        }
    }

    private interface LocalValueFetcher {
        FeatureFlagValue getLocalValue(FeatureFlagDataManager.FeatureFlagKey key, FeatureFlagValue remote);
    }

    private static class StringLocal implements LocalValueFetcher {
        private final SharedPreferences localPrefs;

        StringLocal(SharedPreferences localPrefs) {
            this.localPrefs = localPrefs;
        }

        @Override
        public FeatureFlagValue getLocalValue(FeatureFlagDataManager.FeatureFlagKey key, FeatureFlagValue remote) {
            // The remote value read as a string becomes the preference default, so the remote
            // string is returned unless a string is stored under the key.
            String out = remote.asString("");

            return new FeatureFlagValue(
                localPrefs.getString(key.getKeyString(), out));
        }
    }

    private static class BooleanLocal implements LocalValueFetcher {
        private final SharedPreferences localPrefs;

        BooleanLocal(SharedPreferences localPrefs) {
            this.localPrefs = localPrefs;
        }

        @Override
        public FeatureFlagValue getLocalValue(FeatureFlagDataManager.FeatureFlagKey key, FeatureFlagValue remote) {
            // Example: a remote value of true with no stored preference returns true, while a
            // stored false returns false whatever the remote value is. false is the fallback
            // passed to asBoolean when reading the remote value.
            boolean defaultOut = remote.asBoolean(false);

            return new FeatureFlagValue(
                localPrefs.getBoolean(key.getKeyString(), defaultOut));
        }
    }
}
