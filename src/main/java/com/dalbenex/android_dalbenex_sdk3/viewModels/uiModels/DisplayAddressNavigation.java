/*
 * Mutable navigation target for opening an address by name, with a flag saying whether the request
 * came from checkout. Setters let callers reuse one instance.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class DisplayAddressNavigation {

    private boolean isCheckout;
    private String addressName;

    public DisplayAddressNavigation(boolean isCheckout, String addressName) {
        this.isCheckout = isCheckout;
        this.addressName = addressName;
    }

    /**
     * Writes the isCheckout field that isCheckout() returns.
     */
    public void setCheckout(boolean checkout) {
        isCheckout = checkout;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    public String getAddressName() {
        return addressName;
    }
}
