/*
 * Tells the create-account screen what to do next. It holds a required state and an optional user,
 * error message and retry callback, all fixed at construction. Which optional fields are filled
 * depends on the state; for example, ERROR is the state that carries a message and a callback.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

public class CreateAccountNavigation {
    private User user;
    private String errorMessage;
    private RetryOnErrorCallback retryOnErrorCallback;
    private CreateAccountNavigationState createAccountNavigationState;

    /**
     * The state goes second even though it is the only non-nullable argument, so check the
     * argument order when calling.
     */
    public CreateAccountNavigation(@Nullable User user, CreateAccountNavigationState createAccountNavigationState, @Nullable String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
        this.user = user;
        this.createAccountNavigationState = createAccountNavigationState;
        this.errorMessage = errorMessage;
        this.retryOnErrorCallback = retryOnErrorCallback;
    }

    public User getUser() {
        return user;
    }

    public CreateAccountNavigationState getCreateAccountNavigationState() {
        return createAccountNavigationState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * May be null, so callers must check it before offering a retry.
     */
    public RetryOnErrorCallback getRetryOnErrorCallback() {
        return retryOnErrorCallback;
    }

    /**
     * Two of the states go on to a further screen after the account is created, and ERROR is the
     * failure path.
     */
    public enum CreateAccountNavigationState {
        LAUNCH_CREATE_ACCOUNT,
        CREATE_ACCOUNT_LAUNCH_LOYALTY,
        CREATE_ACCOUNT_LAUNCH_CHOOSE_PAYMENT,
        SIGN_IN,
        ERROR
    }
}
