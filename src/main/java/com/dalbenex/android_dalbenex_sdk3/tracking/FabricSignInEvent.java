/*
 * Records the method of a sign-in attempt and whether it succeeded, reaching the host through
 * FabricWrapper.logSignIn.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class FabricSignInEvent extends BaseDalbenexEvent {

    private final String signInMethod;
    private final boolean signInSuccessful;

    public FabricSignInEvent(String signInMethod, boolean signInSuccessful) {
        this.signInMethod = signInMethod;
        this.signInSuccessful = signInSuccessful;
    }

    public String getSignInMethod() {
        return signInMethod;
    }

    public boolean wasSuccessful() {
        return signInSuccessful;
    }
}
