package com.dalbenex.android_dalbenex_sdk3.managers;

/**
 * Offers an abstraction of feature flag endpoints for the main hosting app.
 */
public interface FeatureFlagInHouseLink {
    /**
     * What a key means is up to the host implementation.
     */
    public boolean getBoolean(String key);
    public String getString(String key);
    public boolean shouldShowCustomImageInCart();

    /**
     * Adds a task to be run once feature flag values have been fetched.
     *
     * @param task Implement onFeatureFlagsFetched() with desired actions to be run when feature flag values have been retrieved
     */
    public void addOnFeatureFlagValuesFetchedTask(OnFeatureFlagValuesFetchedListener task);

    /**
     * Tasks implementing this interface can be added to run feature flag checks after the
     * feature flag values have been received.
     */
    public interface OnFeatureFlagValuesFetchedListener {
        void onFeatureFlagsFetched();
    }

}
