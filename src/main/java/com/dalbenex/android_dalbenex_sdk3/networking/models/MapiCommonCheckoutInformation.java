/*
 * Shared base for cart and checkout responses. It holds the money totals, coupon state, incentive
 * texts, the club-member flag and the shipping container, which Gson fills from keys taken from
 * the private Fields constants. Subclasses in this package add their own fields on top. Nothing
 * here computes or cross-checks a total; each value is kept exactly as deserialized or set. Absent
 * keys leave floats at 0, booleans at false and references at null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiCommonCheckoutInformation extends BaseNetworkingModel {
    /**
     * The fields have no access modifier, so subclasses in this package such as MapiCart and
     * MapiCheckoutInformation can read them directly. Code outside the package must use the
     * accessors.
     */
    @SerializedName(Fields.ACCOUNT_BALANCE_TOTAL)            float accountBalanceTotal;
    /**
     * The JSON key is CouponApplied, but the value held is the coupon code string, not a flag.
     */
    @SerializedName(Fields.COUPON_APPLIED)                   String appliedCouponCode;
    @SerializedName(Fields.COUPON_TOTAL)                     float couponDiscountAmount;
    @SerializedName(Fields.IS_CLUB_MEMBER)                   boolean isClubMember;
    @SerializedName(Fields.FAN_CASH_TOTAL)                   float fanCashTotal;
    @SerializedName(Fields.INCENTIVE_MESSAGE)                String incentiveMessage;
    @SerializedName(Fields.INCENTIVE_TRACKING_CODE)          String incentiveTrackingCode;
    @SerializedName(Fields.MERCHANDISE_TOTAL)                float merchandiseTotal;
    @SerializedName(Fields.ORDER_TOTAL)                      float orderTotal;
    @SerializedName(Fields.PENDING_PAYMENTS_APPLIED)         float pendingPaymentsApplied;
    @SerializedName(Fields.POTENTIAL_DIVIDEND_EARNED_TOTAL)  float potentialDividendEarnedTotal;
    @SerializedName(Fields.SHIPPING_TOTAL)                   float shippingTotal;
    @SerializedName(Fields.SMART_EXCLUSION_TOOLTIP_MESSAGE) String smartExclusionTooltipMessage;
    @SerializedName(Fields.SUB_TOTAL)                        float subTotal;
    @SerializedName(Fields.TAX_TOTAL)                        float taxTotal;
    @SerializedName(Fields.TOTAL_ORDER_VALUE)                float totalOrderValue;
    /**
     * These two come from separate keys, one holding a code and the other saying whether to use
     * it. Nothing here makes one depend on the other, so a code can be present while the flag is
     * false.
     */
    @SerializedName(Fields.AUTO_POPULATE_PROMOTION_CODE)     String couponCodeToAutoPopulate;
    @SerializedName(Fields.SHOULD_AUTO_POPULATE_PROMOTION)   boolean shouldPopulateCouponCode;
    /**
     * A nested model deserialized from its own JSON object; null when the response omits it.
     */
    @SerializedName(Fields.SHIPPING_INFORMATION_CONTAINER)   MapiShippingInformationContainer shippingInformationContainer;

    /**
     * Each accessor pair below reads or writes one field with no validation or rounding, so a
     * negative or NaN value set here comes back unchanged.
     */
    public float getAccountBalanceTotal() {
        return this.accountBalanceTotal;
    }

    public void setAccountBalanceTotal(final float accountBalanceTotal) {
        this.accountBalanceTotal = accountBalanceTotal;
    }


    public String getAppliedCouponCode() {
        return this.appliedCouponCode;
    }

    public void setAppliedCouponCode(final String appliedCouponCode) {
        this.appliedCouponCode = appliedCouponCode;
    }

    public float getCouponDiscountAmount() {
        return this.couponDiscountAmount;
    }

    public void setCouponDiscountAmount(final float couponDiscountAmount) {
        this.couponDiscountAmount = couponDiscountAmount;
    }


    public float getFanCashTotal() {
        return this.fanCashTotal;
    }

    public void setFanCashTotal(final float fanCashTotal) {
        this.fanCashTotal = fanCashTotal;
    }


    public String getIncentiveMessage() {
        return this.incentiveMessage;
    }

    public void setIncentiveMessage(final String incentiveMessage) {
        this.incentiveMessage = incentiveMessage;
    }

    public String getIncentiveTrackingCode() {
        return this.incentiveTrackingCode;
    }

    public void setIncentiveTrackingCode(final String incentiveTrackingCode) {
        this.incentiveTrackingCode = incentiveTrackingCode;
    }

    public float getMerchandiseTotal() {
        return this.merchandiseTotal;
    }

    public void setMerchandiseTotal(final float merchandiseTotal) {
        this.merchandiseTotal = merchandiseTotal;
    }


    /**
     * Order total, total order value, subtotal and merchandise total are four independent stored
     * values; no getter derives one from another.
     */
    public float getOrderTotal() {
        return this.orderTotal;
    }

    public void setOrderTotal(final float orderTotal) {
        this.orderTotal = orderTotal;
    }


    public float getPendingPaymentsApplied() {
        return this.pendingPaymentsApplied;
    }

    public void setPendingPaymentsApplied(final float pendingPaymentsApplied) {
        this.pendingPaymentsApplied = pendingPaymentsApplied;
    }




    public float getPotentialDividendEarnedTotal() {
        return this.potentialDividendEarnedTotal;
    }

    public void setPotentialDividendEarnedTotal(final float potentialDividendEarnedTotal) {
        this.potentialDividendEarnedTotal = potentialDividendEarnedTotal;
    }

    public MapiShippingInformationContainer getShippingInformationContainer() {
        return this.shippingInformationContainer;
    }

    public void setShippingInformationContainer(final MapiShippingInformationContainer shippingInformationContainer) {
        this.shippingInformationContainer = shippingInformationContainer;
    }

    public float getShippingTotal() {
        return this.shippingTotal;
    }

    public void setShippingTotal(final float shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public String getSmartExclusionTooltipMessage() {
        return this.smartExclusionTooltipMessage;
    }

    public void setSmartExclusionTooltipMessage(final String smartExclusionTooltipMessage) {
        this.smartExclusionTooltipMessage = smartExclusionTooltipMessage;
    }

    public float getSubTotal() {
        return this.subTotal;
    }

    public void setSubTotal(final float subTotal) {
        this.subTotal = subTotal;
    }


    public float getTaxTotal() {
        return this.taxTotal;
    }

    public void setTaxTotal(final float taxTotal) {
        this.taxTotal = taxTotal;
    }

    public float getTotalOrderValue() {
        return this.totalOrderValue;
    }

    public void setTotalOrderValue(final float totalOrderValue) {
        this.totalOrderValue = totalOrderValue;
    }

    /**
     * Named after the field rather than with a get prefix; returns false when IsClubMember was
     * absent.
     */
    public boolean isClubMember() {
        return isClubMember;
    }

    public void setClubMember(boolean clubMember) {
        isClubMember = clubMember;
    }

    /**
     * Has no get or is prefix; reads the flag bound to ShouldAutoPopulatePromotion, false when
     * absent.
     */
    public boolean shouldPopulateCouponCode() { return this.shouldPopulateCouponCode; }

    public void setShouldPopulateCouponCode(final boolean shouldPopulateCouponCode) {
        this.shouldPopulateCouponCode = shouldPopulateCouponCode;
    }

    /**
     * Returns the code bound to AutoPopulatePromotionCode, null when absent.
     */
    public String getCouponCodeToAutoPopulate() { return this.couponCodeToAutoPopulate; }

    public void setCouponCodeToAutoPopulate(final String couponCodeToAutoPopulate) {
        this.couponCodeToAutoPopulate = couponCodeToAutoPopulate;
    }



    /**
     * Private, so subclasses cannot refer to these keys and declare their own Fields classes;
     * every annotation above takes its key from here.
     */
    private static final class Fields {
        static final String ACCOUNT_BALANCE_TOTAL = "AccountBalanceTotal";
        static final String COUPON_APPLIED = "CouponApplied";
        static final String COUPON_TOTAL = "CouponTotal";
        static final String FAN_CASH_TOTAL = "FanCashTotal";
        static final String INCENTIVE_MESSAGE = "IncentiveMessage";
        static final String INCENTIVE_TRACKING_CODE = "IncentiveTrackingCode";
        static final String MERCHANDISE_TOTAL = "MerchandiseTotal";
        static final String ORDER_TOTAL = "OrderTotal";
        static final String PENDING_PAYMENTS_APPLIED = "PendingPaymentsApplied";
        static final String POTENTIAL_DIVIDEND_EARNED_TOTAL = "PotentialDividendEarnedTotal";
        static final String SHIPPING_TOTAL = "ShippingTotal";
        /**
         * The key spells ToolTip with a capital T, unlike the constant name. Gson matches keys
         * case-sensitively, so the response must use this exact spelling.
         */
        static final String SMART_EXCLUSION_TOOLTIP_MESSAGE = "SmartExclusionToolTipMessage";
        static final String SUB_TOTAL = "SubTotal";
        static final String TAX_TOTAL = "TaxTotal";
        static final String TOTAL_ORDER_VALUE = "TotalOrderValue";
        /**
         * Declaration order in this class has no effect on how Gson maps the fields.
         */
        static final String IS_CLUB_MEMBER = "IsClubMember";
        static final String AUTO_POPULATE_PROMOTION_CODE = "AutoPopulatePromotionCode";
        static final String SHOULD_AUTO_POPULATE_PROMOTION = "ShouldAutoPopulatePromotion";
        static final String SHIPPING_INFORMATION_CONTAINER = "ShippingInformationContainer";
    }
}
