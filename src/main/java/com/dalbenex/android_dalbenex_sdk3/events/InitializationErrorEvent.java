package com.dalbenex.android_dalbenex_sdk3.events;

import com.dalbenex.android_dalbenex_sdk3.tracking.BaseDalbenexEvent;

/**
 * Event used by mobile applications to manage behavior around an error in initialization
 */
public class InitializationErrorEvent extends BaseDalbenexEvent {

    /**
     * Message from the failing call, paired with the task name so a listener can tell which
     * initialization task failed.
     */
    private final String errorMessage;
    private final String failedTaskName;

    public InitializationErrorEvent(String errorMessage, String failedTaskName) {
        this.errorMessage = errorMessage;
        this.failedTaskName = failedTaskName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFailedTaskName() {
        return failedTaskName;
    }
}
