package com.dalbenex.android_dalbenex_sdk3.tracking;

/**
 * Checkout failure details: error code, message and the checkout step (error type) that failed.
 */
public class FabricCheckoutErrorEvent extends BaseDalbenexEvent {

    private final int errorCode;
    private final String errorMessage;
    private final String errorType;

    /**
     * For failures found on the device, which have no server error code; the code is 0.
     */
    public FabricCheckoutErrorEvent(String errorMessage, String errorType) {
        this(0, errorMessage, errorType);
    }

    public FabricCheckoutErrorEvent(int errorCode, String errorMessage, String errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }
}
