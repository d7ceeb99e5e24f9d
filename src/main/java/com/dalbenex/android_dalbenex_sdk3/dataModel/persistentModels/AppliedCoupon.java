package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * The coupon applied to the cart, with the server's message about it.
 */
public class AppliedCoupon extends DalbenexPersistentModel {
    private String couponCode;
    private String message;

    public AppliedCoupon() {
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
