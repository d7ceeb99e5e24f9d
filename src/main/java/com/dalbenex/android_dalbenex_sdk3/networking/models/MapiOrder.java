/*
 * Holds one order as Gson reads it from JSON: an id, billing and shipping addresses, several money
 * amounts, a currency code, and status, date, tax message and card type. Each field is bound to
 * the JSON key held in Fields through @SerializedName. Every getter and setter only reads or
 * writes its field, with no checks and no derived values. Amounts are BigDecimal, so the decimal
 * digits in the JSON are kept exactly, while text such as the date stays an unparsed string. A key
 * that is absent leaves its field null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class MapiOrder extends BaseNetworkingModel {

    /**
     * The JSON key is "OrderID" with an uppercase ID, and the constant keeps that spelling.
     */
    @SerializedName(MapiOrder.Fields.ORDER_ID)
    private String orderId;

    /**
     * Billing and shipping addresses are nested JSON objects that Gson maps onto MapiAddress using
     * that class's own bindings.
     */
    @SerializedName(MapiOrder.Fields.BILLING_ADDRESS)
    private MapiAddress billingAddress;

    @SerializedName(MapiOrder.Fields.SHIPPING_ADDRESS)
    private MapiAddress shippingAddress;

    /**
     * Gson reads a JSON number such as 12.50 into a BigDecimal with scale 2, so the trailing zero
     * is kept. No field here is computed from the others, so each total is only what the JSON
     * supplied.
     */
    @SerializedName(MapiOrder.Fields.ORDER_SHIPPING_TOTAL)
    private BigDecimal orderShippingTotal;

    @SerializedName(MapiOrder.Fields.ORDER_TAX_TOTAL)
    private BigDecimal orderTaxTotal;

    @SerializedName(MapiOrder.Fields.COUPON_AMOUNT)
    private BigDecimal couponAmount;

    @SerializedName(MapiOrder.Fields.ORDER_TOTAL)
    private BigDecimal orderTotal;

    /**
     * Kept as a plain string. The BigDecimal amounts carry no currency of their own, so this is
     * the only currency information in the order.
     */
    @SerializedName(MapiOrder.Fields.CURRENCY_CODE)
    private String currencyCode;

    @SerializedName(MapiOrder.Fields.ORDER_SUBTOTAL)
    private BigDecimal orderSubTotal;

    /**
     * The amounts paid by FanCash and by account balance, and the FanCash earned, are separate
     * values, each null if its key is absent.
     */
    @SerializedName(MapiOrder.Fields.ORDER_TOTAL_PAID_BY_FANCASH)
    private BigDecimal orderTotalPaidByFanCash;

    @SerializedName(MapiOrder.Fields.ORDER_TOTAL_PAID_BY_ACCOUNT_BALANCE)
    private BigDecimal orderTotalPaidByAccountBalance;

    @SerializedName(MapiOrder.Fields.ORDER_FANCASH_EARNED)
    private BigDecimal orderFanCashEarned;

    @SerializedName(MapiOrder.Fields.ORDER_STATUS)
    private String orderStatus;

    /**
     * Stored as the raw JSON string. No parsing or time zone handling happens here, so a caller
     * that needs a date must parse it.
     */
    @SerializedName(MapiOrder.Fields.ORDER_DATE)
    private String orderDate;

    @SerializedName(MapiOrder.Fields.TAX_MESSAGE)
    private String taxMessage;

    @SerializedName(MapiOrder.Fields.TOTAL_ORDER_VALUE)
    private BigDecimal totalOrderValue;

    @SerializedName(MapiOrder.Fields.ORDER_SUBTOTAL_AFTER_DISCOUNTS)
    private BigDecimal orderSubtotalAfterDiscounts;

    @SerializedName(MapiOrder.Fields.CREDIT_CARD_TYPE)
    private String creditCardType;


    /**
     * Like every accessor here, it returns the field as stored, which is null when the key was
     * absent. The setter below does no validation.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public MapiAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(MapiAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public MapiAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(MapiAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public BigDecimal getOrderShippingTotal() {
        return orderShippingTotal;
    }

    public void setOrderShippingTotal(BigDecimal orderShippingTotal) {
        this.orderShippingTotal = orderShippingTotal;
    }

    public BigDecimal getOrderTaxTotal() {
        return orderTaxTotal;
    }

    public void setOrderTaxTotal(BigDecimal orderTaxTotal) {
        this.orderTaxTotal = orderTaxTotal;
    }

    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    public BigDecimal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(BigDecimal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getOrderSubTotal() {
        return orderSubTotal;
    }

    public void setOrderSubTotal(BigDecimal orderSubTotal) {
        this.orderSubTotal = orderSubTotal;
    }

    public BigDecimal getOrderTotalPaidByFanCash() {
        return orderTotalPaidByFanCash;
    }

    public void setOrderTotalPaidByFanCash(BigDecimal orderTotalPaidByFanCash) {
        this.orderTotalPaidByFanCash = orderTotalPaidByFanCash;
    }

    public BigDecimal getOrderTotalPaidByAccountBalance() {
        return orderTotalPaidByAccountBalance;
    }

    public void setOrderTotalPaidByAccountBalance(BigDecimal orderTotalPaidByAccountBalance) {
        this.orderTotalPaidByAccountBalance = orderTotalPaidByAccountBalance;
    }

    public BigDecimal getOrderFanCashEarned() {
        return orderFanCashEarned;
    }

    public void setOrderFanCashEarned(BigDecimal orderFanCashEarned) {
        this.orderFanCashEarned = orderFanCashEarned;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getTaxMessage() {
        return taxMessage;
    }

    public void setTaxMessage(String taxMessage) {
        this.taxMessage = taxMessage;
    }

    public BigDecimal getTotalOrderValue() {
        return totalOrderValue;
    }

    public void setTotalOrderValue(BigDecimal totalOrderValue) {
        this.totalOrderValue = totalOrderValue;
    }

    public BigDecimal getOrderSubtotalAfterDiscounts() {
        return orderSubtotalAfterDiscounts;
    }

    public void setOrderSubtotalAfterDiscounts(BigDecimal orderSubtotalAfterDiscounts) {
        this.orderSubtotalAfterDiscounts = orderSubtotalAfterDiscounts;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    protected static class Fields {
        public static final String BILLING_ADDRESS = "BillingAddress";
        public static final String COUPON_AMOUNT = "CouponAmount";
        public static final String CREDIT_CARD_TYPE = "CreditCardType";
        public static final String CURRENCY_CODE = "CurrencyCode";
        public static final String ORDER_DATE = "OrderDate";
        public static final String ORDER_FANCASH_EARNED = "OrderFanCashEarned";
        public static final String ORDER_ID = "OrderID";
        public static final String ORDER_SHIPPING_TOTAL = "OrderShippingTotal";
        public static final String ORDER_STATUS = "OrderStatus";
        public static final String ORDER_SUBTOTAL = "OrderSubTotal";
        public static final String ORDER_SUBTOTAL_AFTER_DISCOUNTS = "OrderSubTotalAfterDiscounts";
        public static final String ORDER_TAX_TOTAL = "OrderTaxTotal";
        public static final String ORDER_TOTAL = "OrderTotal";
        public static final String ORDER_TOTAL_PAID_BY_ACCOUNT_BALANCE = "OrderTotalPaidByAccountBalance";
        public static final String ORDER_TOTAL_PAID_BY_FANCASH = "OrderTotalPaidByFanCash";
        public static final String SHIPPING_ADDRESS = "ShippingAddress";
        public static final String TAX_MESSAGE = "TaxMessage";
        public static final String TOTAL_ORDER_VALUE = "TotalOrderValue";
    }

}
