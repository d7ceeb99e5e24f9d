package com.dalbenex.android_dalbenex_sdk3.managers;

/**
 * Interface to handle a retry attempt on failure scenarios
 */

public interface RetryOnErrorCallback {
    /**
     * Called when the user asks to retry after a failed operation.
     */
    void onRetry();
}
