/*
 * Stand-in for Answers' login event (com.crashlytics.sdk.android:answers, not served).
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent {

    public LoginEvent() {
        super("login");
    }

    public LoginEvent putMethod(String method) {
        // Null is kept here; Answers drops it.
        put("method", method);
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        put("success", success);
        return this;
    }
}
