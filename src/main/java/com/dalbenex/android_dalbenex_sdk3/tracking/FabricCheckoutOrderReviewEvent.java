/*
 * Marks entry into the order review step of checkout, carrying a checkout type string for
 * FabricWrapper.logEnterCheckoutOrderReview.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class FabricCheckoutOrderReviewEvent extends BaseDalbenexEvent {

    private final String checkoutType;

    public FabricCheckoutOrderReviewEvent(String checkoutType) {
        this.checkoutType = checkoutType;
    }

    public String getCheckoutType() {
        return checkoutType;
    }
}
