/*
 * Carries one sign-in navigation event: a SignInNavigationState naming the next step, plus the
 * user, error message and retry callback that some states need. Nothing checks that the optional
 * parts match the state; the constructor stores whatever it is given.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

public class SignInNavigation {
    private SignInNavigationState signInNavigationState;
    private String errorMessage;
    private RetryOnErrorCallback retryOnErrorCallback;
    private User user;

    /**
     * Parameter order is state, user, error message, callback, which differs from the field order.
     * The last three may be null, as their annotations mark.
     */
    public SignInNavigation(SignInNavigationState signInNavigationState, @Nullable User user, @Nullable String errorMessage,
                            @Nullable RetryOnErrorCallback retryOnErrorCallback) {
        this.signInNavigationState = signInNavigationState;
        this.errorMessage = errorMessage;
        this.retryOnErrorCallback = retryOnErrorCallback;
        this.user = user;
    }

    public SignInNavigationState getSignInNavigationState() {
        return signInNavigationState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public RetryOnErrorCallback getRetryOnErrorCallback() {
        return retryOnErrorCallback;
    }

    public User getUser() {
        return user;
    }

    public enum SignInNavigationState {
        SIGN_IN,
        CREATE_ACCOUNT,
        FACEBOOK,
        LAUNCH_CHOOSE_PAYMENT,
        LAUNCH_LOYALTY,
        LAUNCH_CREATE_ACCOUNT,
        LAUNCH_ACCOUNT,
        ERROR
    }
}
