/*
 * Immutable snapshot of a loyalty page's state: one of four PageStatus values plus a message and a
 * retry callback. All three are fixed at construction and only read back through getters.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

public class LoyaltyPageStatus {
    private final PageStatus status;
    private final String message;
    /**
     * Kept next to the status so that an ERROR page can offer a retry. Nothing here requires it to
     * be set only for that status.
     */
    private final RetryOnErrorCallback retryOnErrorCallback;

    public LoyaltyPageStatus(PageStatus status, String message, RetryOnErrorCallback retryOnErrorCallback) {
        this.status = status;
        this.message = message;
        this.retryOnErrorCallback = retryOnErrorCallback;
    }

    public PageStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public RetryOnErrorCallback getRetryOnErrorCallback() {
        return retryOnErrorCallback;
    }

    public enum PageStatus {
        READY,
        LOADING,
        ERROR,
        REDIRECT,
    }
}
