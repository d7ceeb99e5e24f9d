/*
 * Gson model for the result of applying a coupon, with each field read from the JSON key named in
 * Fields. Primitive fields default to false or 0 when their key is absent. Equality, hashing and
 * text form come from BaseNetworkingModel.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class AddCouponResponse extends BaseNetworkingModel {
    @SerializedName(Fields.VALID_COUPON)
    protected boolean validCoupon;

    @SerializedName(Fields.ERROR_MESSAGE)
    protected String errorMessage;

    @SerializedName(Fields.TYPE)
    protected String type;

    @SerializedName(Fields.TITLE)
    protected String title;

    /**
     * A Boolean rather than boolean, so an absent key leaves it null instead of false.
     */
    @SerializedName(Fields.IS_FREE_SHIP)
    protected Boolean isFreeShip;

    @SerializedName(Fields.MESSAGE)
    protected String message;

    @SerializedName(Fields.COUPON_CODE)
    protected String couponCode;

    /**
     * Read as a float; an absent key leaves 0.
     */
    @SerializedName(Fields.DISCOUNT_TOTAL)
    protected float discountTotal;


    /**
     * The JSON keys Gson matches exactly, case included; changing a value changes which key fills
     * the field.
     */
    protected static class Fields {
        static final String VALID_COUPON = "ValidCoupon";
        static final String ERROR_MESSAGE = "ErrorMessage";
        static final String TYPE = "Type";
        static final String TITLE = "Title";
        static final String IS_FREE_SHIP = "IsFreeShip";
        static final String MESSAGE = "Message";
        static final String COUPON_CODE = "CouponCode";
        static final String DISCOUNT_TOTAL = "DiscountTotal";


    }


    public boolean isValidCoupon() {
        return validCoupon;
    }

    public void setValidCoupon(boolean validCoupon) {
        this.validCoupon = validCoupon;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Treats null as false, so a response without IsFreeShip reads as not free shipping.
     */
    public boolean isFreeShip() {
        return isFreeShip != null && isFreeShip;
    }

    public void setIsFreeShip(boolean freeShip) {
        isFreeShip = freeShip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public float getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(float discountTotal) {
        this.discountTotal = discountTotal;
    }
}
