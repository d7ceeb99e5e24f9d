package com.dalbenex.android_dalbenex_sdk3.events;

import com.dalbenex.android_dalbenex_sdk3.tracking.BaseDalbenexEvent;

/**
 * Event used by mobile applications to manage behavior around the sign-out-401 event
 */
public class SignOut401Event extends BaseDalbenexEvent {
    private String errorMessage;
    /**
     * Carries only the error message; the event type itself marks the sign-out-401 case.
     */
    public SignOut401Event(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
