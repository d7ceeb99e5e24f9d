/*
 * Describes the state of a card edit screen: the card, the chosen Address, a validity flag, an
 * optional error message, a DisplayState and an optional retry callback. All values are final, so
 * each change of screen state is a new instance.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

/**
 * An object containing information for  an edit card view
 */
public class EditCreditCardDisplayModel {
    private final DisplayCreditCard creditCard;
    private final Address selectedAddress;
    private final boolean isValid;
    private final String errorMessage;
    private final DisplayState displayState;
    private final RetryOnErrorCallback retryOnError;

    /**
     * Shorter form for states without an error; it passes null for both the error message and the
     * retry callback to the full constructor.
     */
    public EditCreditCardDisplayModel(DisplayCreditCard creditCard, Address selectedAddress, boolean isValid, DisplayState displayState) {
        this(creditCard, selectedAddress, isValid, null, displayState, null);
    }

    public EditCreditCardDisplayModel(DisplayCreditCard creditCard, Address selectedAddress, boolean isValid, String errorMessage, DisplayState displayState, RetryOnErrorCallback retryOnError) {
        this.creditCard = creditCard;
        this.selectedAddress = selectedAddress;
        this.isValid = isValid;
        this.errorMessage = errorMessage;
        this.displayState = displayState;
        this.retryOnError = retryOnError;
    }

    public boolean isValid() {
        return isValid;
    }

    public DisplayCreditCard getCreditCard() {
        return creditCard;
    }

    public Address getSelectedAddress() {
        return selectedAddress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    public RetryOnErrorCallback getRetryOnError() {
        return retryOnError;
    }

    /**
     * Lists the screen's phases. The model never checks that ERROR comes with an error message or
     * that other states lack one, so the caller keeps them consistent.
     */
    public enum DisplayState {
        READY, LOADING, SAVED, DELETED, ERROR
    }
}
