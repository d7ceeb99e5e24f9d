/*
 * Carries the address-list screen's rows, its display state and an optional error message, all
 * final.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import java.util.List;

public class DisplayAddressList {

    private final List<DisplayAddressListAddress> addressList;
    private final DisplayState displayState;
    private final String errorMessage;

    public DisplayAddressList(List<DisplayAddressListAddress> addressList, DisplayState displayState, String errorMessage) {
        this.addressList = addressList;
        this.displayState = displayState;
        this.errorMessage = errorMessage;
    }

    public List<DisplayAddressListAddress> getAddressList() {
        return addressList;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Nested type separate from other classes' DisplayState; it has no RELOADING, so a refresh
     * shows LOADING.
     */
    public enum DisplayState {
        LOADING,
        ERROR,
        READY
    }
}
