/*
 * Wraps a single SignInDisplayState that tells the sign-in view whether to hide or show the
 * forgot-password option.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class SignInDisplayModel {

    private SignInDisplayState displayState;

    public SignInDisplayModel(SignInDisplayState displayState) {
        this.displayState = displayState;
    }

    public SignInDisplayState getDisplayState() {
        return displayState;
    }

    public enum SignInDisplayState {
        HIDE_FORGOT_PASSWORD,
        DISPLAY_FORGOT_PASSWORD
    }
}
