/*
 * Holds a set of order totals and a message that Gson fills from JSON. Each field takes the value
 * under the key named in its @SerializedName annotation, and plain getters and setters expose the
 * values. The class does no arithmetic of its own, so any relation between the totals comes from
 * the data it was given, not from this code.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class GiftCard extends BaseNetworkingModel {

    /**
     * Keeps the JSON key strings in one place. The annotations below read them as compile-time
     * constants, and Java requires annotation values to be constants, so these must stay static
     * final String literals.
     */
    private static class Fields {
        private static final String MESSAGE = "Message";
        private static final String SUBTOTAL = "SubTotal";
        private static final String FANCASH_TOTAL = "FanCashTotal";
        private static final String COUPON_TOTAL = "Title";
        private static final String SUB_TOTAL_2 = "SubTotal2";
        private static final String TAX_TOTAL = "TaxTotal";
        private static final String SHIP_TOTAL = "ShipTotal";
        private static final String ORDER_TOTAL = "OrderTotal";
        private static final String ORDER_TOTAL_AFTER_PAYMENTS = "OrderTotalAfterPayments";
        private static final String ACCOUNT_BALANCE_TOTAL = "AccountBalanceTotal";
        private static final String PENDING_PAYMENTS_APPLIED = "PendingPaymentsApplied";
        private static final String DIVDEND_EARNED_TOTAL = "DividendEarnedTotal";
        private static final String GIFT_CARD_BALANCE = "GiftCardBalance";
    }

    /**
     * Stays null when the JSON has no Message key, so callers of getMessage must allow for null.
     */
    @SerializedName(Fields.MESSAGE)
    String message;

    @SerializedName(Fields.COUPON_TOTAL)
    double couponTotal;

    /**
     * Every total here is a primitive double, so a key missing from the JSON leaves 0.0 rather
     * than null, and callers cannot tell a real zero from an absent value.
     */
    @SerializedName(Fields.SUBTOTAL)
    double subTotal;

    @SerializedName(Fields.SUB_TOTAL_2)
    double subTotalTwo;

    @SerializedName(Fields.TAX_TOTAL)
    double taxTotal;

    @SerializedName(Fields.SHIP_TOTAL)
    double shipTotal;

    @SerializedName(Fields.ORDER_TOTAL)
    double orderTotal;

    @SerializedName(Fields.ORDER_TOTAL_AFTER_PAYMENTS)
    double orderTotalAfterPayments;

    @SerializedName(Fields.FANCASH_TOTAL)
    double fanCashTotal;

    @SerializedName(Fields.ACCOUNT_BALANCE_TOTAL)
    double accountBalanceTotal;

    @SerializedName(Fields.PENDING_PAYMENTS_APPLIED)
    double pendingPaymentsApplied;

    @SerializedName(Fields.DIVDEND_EARNED_TOTAL)
    double dividendEarnedTotal;

    @SerializedName(Fields.GIFT_CARD_BALANCE)
    double giftCardBalance;


    /**
     * Gson uses this no-argument constructor when it builds an instance, so every field starts at
     * its Java default and only keys present in the JSON overwrite it.
     */
    public GiftCard() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getSubTotal() {
        return subTotal;
    }

    /**
     * Setters only store the value. Nothing checks one total against another, so a value set here
     * can disagree with the rest of the totals.
     */
    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getFanCashTotal() {
        return fanCashTotal;
    }

    public void setFanCashTotal(double fanCashTotal) {
        this.fanCashTotal = fanCashTotal;
    }

    public double getCouponTotal() {
        return couponTotal;
    }

    public void setCouponTotal(double couponTotal) {
        this.couponTotal = couponTotal;
    }

    public double getSubTotalTwo() {
        return subTotalTwo;
    }

    public void setSubTotalTwo(double subTotalTwo) {
        this.subTotalTwo = subTotalTwo;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public double getShipTotal() {
        return shipTotal;
    }

    public void setShipTotal(double shipTotal) {
        this.shipTotal = shipTotal;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public double getOrderTotalAfterPayments() {
        return orderTotalAfterPayments;
    }

    public void setOrderTotalAfterPayments(double orderTotalAfterPayments) {
        this.orderTotalAfterPayments = orderTotalAfterPayments;
    }

    public double getAccountBalanceTotal() {
        return accountBalanceTotal;
    }

    public void setAccountBalanceTotal(double accountBalanceTotal) {
        this.accountBalanceTotal = accountBalanceTotal;
    }

    public double getPendingPaymentsApplied() {
        return pendingPaymentsApplied;
    }

    public void setPendingPaymentsApplied(double pendingPaymentsApplied) {
        this.pendingPaymentsApplied = pendingPaymentsApplied;
    }

    public double getDividendEarnedTotal() {
        return dividendEarnedTotal;
    }

    public void setDividendEarnedTotal(double dividendEarnedTotal) {
        this.dividendEarnedTotal = dividendEarnedTotal;
    }

    /**
     * Returns the last value that came from JSON or setGiftCardBalance, or 0.0 when neither
     * supplied one.
     */
    public double getGiftCardBalance() {
        return giftCardBalance;
    }

    public void setGiftCardBalance(double giftCardBalance) {
        this.giftCardBalance = giftCardBalance;
    }
}
