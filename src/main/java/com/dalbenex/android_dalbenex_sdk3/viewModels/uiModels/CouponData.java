/*
 * Mutable holder for the coupon details shown in the cart: the applied code, the messages and
 * tooltip text, and an auto-populate value. Every field starts null and is filled through its
 * setter. No setter validates or normalises its input, so callers must expect any getter to return
 * null until the matching setter runs.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class CouponData {
    /**
     * The code currently applied, as opposed to autoPopulateCoupon, which is a separate value kept
     * alongside it.
     */
    private String appliedCouponCode;
    private String couponMessage;
    private String smartExclusionTooltipMessage;
    private String autoPopulateCoupon;
    /**
     * A single message is kept apart from otherJunoMessages, which is one String and not a list,
     * so several messages have to be packed into it by whoever sets it.
     */
    private String junoMessage;
    private String otherJunoMessages;

    public String getAppliedCouponCode() {
        return appliedCouponCode;
    }

    public void setAppliedCouponCode(String appliedCouponCode) {
        this.appliedCouponCode = appliedCouponCode;
    }

    public String getCouponMessage() {
        return couponMessage;
    }

    public void setCouponMessage(String couponMessage) {
        this.couponMessage = couponMessage;
    }

    public String getSmartExclusionTooltipMessage() {
        return smartExclusionTooltipMessage;
    }

    public void setSmartExclusionTooltipMessage(String smartExclusionTooltipMessage) {
        this.smartExclusionTooltipMessage = smartExclusionTooltipMessage;
    }

    public String getAutoPopulateCoupon() {
        return autoPopulateCoupon;
    }

    public void setAutoPopulateCoupon(String autoPopulateCoupon) {
        this.autoPopulateCoupon = autoPopulateCoupon;
    }

    public String getJunoMessage() {
        return junoMessage;
    }

    public void setJunoMessage(String junoMessage) {
        this.junoMessage = junoMessage;
    }

    public String getOtherJunoMessages() {
        return otherJunoMessages;
    }

    public void setOtherJunoMessages(String otherJunoMessages) {
        this.otherJunoMessages = otherJunoMessages;
    }
}
