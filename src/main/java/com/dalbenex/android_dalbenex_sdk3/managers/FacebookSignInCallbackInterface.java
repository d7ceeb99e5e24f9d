package com.dalbenex.android_dalbenex_sdk3.managers;

import org.json.JSONObject;

public interface FacebookSignInCallbackInterface {
    /**
     * Called if onActivity result was called and there was a valid FB SignInResult
     * @param result the signed in user's data
     * @param token the access token
     */
    void onSuccess(final JSONObject result, final String token);

    /**
     * Called if onActivity result was called and there was a FB SignInResult with a cancelled state (either the user canceled the dialog or there was a configuration error)
     */
    void onCancel();

    /**
     * Called in case of any other errors
     */
    void onError(final String error, final String exception, final StackTraceElement[] stackTrace, final Throwable[] suppressed, final Throwable cause);

    /**
     * Interface fields are implicitly public static final. They name JSON fields shared by
     * implementors, such as the onSuccess result.
     */
    String ID = "id";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String EMAIL = "email";
}
