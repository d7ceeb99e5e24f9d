/*
 * Holds four boolean flags and a biometric status as one persistent model. Each value is a plain
 * field with a getter and setter and no checks.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayBiometricStatus;

public class PersistedApplicationState extends DalbenexPersistentModel {

    /**
     * All four boolean flags start false on a new instance.
     */
    private boolean onboardingCompleted;

    private boolean hasSeenLoyalty;
    private boolean hasBeenMigrated;
    private boolean appRatingCompleted;
    /**
     * Starts as BIOMETRIC_UN_SET rather than null, so a new instance returns that value until
     * setBiometricStatus is called. Passing null to the setter does store null.
     */
    private DisplayBiometricStatus biometricStatus = DisplayBiometricStatus.BIOMETRIC_UN_SET;

    public PersistedApplicationState () {
    }


    public boolean isOnboardingCompleted () {
        return onboardingCompleted;
    }

    public void setOnboardingCompleted (final boolean onboardingCompleted) {
        this.onboardingCompleted = onboardingCompleted;
    }

    public boolean hasBeenMigrated () {
        return hasBeenMigrated;
    }

    public void setHasBeenMigrated (final boolean hasBeenMigrated) {
        this.hasBeenMigrated = hasBeenMigrated;
    }

    public boolean hasSeenLoyalty() {
        return hasSeenLoyalty;
    }

    public void setHasSeenLoyalty(boolean hasSeenLoyalty) {
        this.hasSeenLoyalty = hasSeenLoyalty;
    }

    public boolean isAppRatingCompleted () {
        return appRatingCompleted;
    }

    public void setAppRatingCompleted (final boolean appRatingCompleted) {
        this.appRatingCompleted = appRatingCompleted;
    }

    public DisplayBiometricStatus getBiometricStatus () {
        return biometricStatus;
    }

    public void setBiometricStatus (final DisplayBiometricStatus biometricStatus) {
        this.biometricStatus = biometricStatus;
    }
}
