/*
 * One row of the address list: a name, the full address text, and two independent flags, so a
 * single address can be both billing and delivery.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class DisplayAddressListAddress {

    /**
     * Set separately from delivery; both may be true or both false.
     */
    private final boolean billing;
    private final boolean delivery;
    private final String addressName;
    private final String fullAddress;

    public DisplayAddressListAddress(boolean billing, boolean delivery, String addressName, String fullAddress) {
        this.billing = billing;
        this.delivery = delivery;
        this.addressName = addressName;
        this.fullAddress = fullAddress;
    }

    public boolean isBilling() {
        return billing;
    }

    public String getAddressName() {
        return addressName;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public String getFullAddress() {
        return fullAddress;
    }
}
