/*
 * Immutable record of a failed cart operation for FabricWrapper.logCartError: error code, optional
 * message, item as a long and quantity.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.support.annotation.Nullable;

public class FabricCartErrorEvent extends BaseDalbenexEvent {

    private final int errorCode;
    private final String errorMessage;
    private final long item;
    private final int quantity;

    public FabricCartErrorEvent(int errorCode, @Nullable String errorMessage, long item, int quantity) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.item = item;
        this.quantity = quantity;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }
}
