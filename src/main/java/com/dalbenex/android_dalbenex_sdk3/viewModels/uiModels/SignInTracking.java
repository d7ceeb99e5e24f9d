/*
 * Pairs the signed-in User with a SignInTrackingState that records whether the sign-in took the
 * ordinary path or the Facebook path. This lets the two kinds of sign-in be told apart.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;

public class SignInTracking {

    private User user;
    private SignInTrackingState signInTrackingState;

    public SignInTracking(User user, SignInTrackingState signInTrackingState) {
        this.user = user;
        this.signInTrackingState = signInTrackingState;
    }

    public User getUser() {
        return user;
    }

    public SignInTrackingState getSignInTrackingState() {
        return signInTrackingState;
    }

    public enum SignInTrackingState {
        SIGN_IN,
        FACEBOOK_SIGN_IN
    }
}
