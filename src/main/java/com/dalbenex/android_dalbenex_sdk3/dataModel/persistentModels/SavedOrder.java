/*
 * Holds a saved order's totals, status, date, currency and card type as flat fields, and links the
 * order to its addresses and packages. The billing and shipping addresses are stored as row ids
 * and turned into OrderAddress objects through findById on first access, then cached in @Ignore
 * fields. Packages are likewise fetched once, by querying Package rows for this order's row id.
 * The billing and shipping name, email and address getters all pass through these lazy loaders, so
 * their first call may hit the store.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

import java.math.BigDecimal;
import java.util.List;

/**
 * Order
 */
public class SavedOrder extends DalbenexPersistentModel {
    @Unique
    private String orderId;
    private String orderDate;
    private BigDecimal orderTaxTotal;
    private BigDecimal couponAmount;
    private BigDecimal orderShippingTotal;
    private BigDecimal orderTotal;
    private BigDecimal orderTaxableSubtotal;
    private String currencyCode;
    private BigDecimal orderSubTotal;
    private BigDecimal orderTotalPaidByFanCash;
    private BigDecimal orderTotalPaidByAccountBalance;
    private BigDecimal orderFanCashEarned;
    private String taxMessage;
    private BigDecimal totalOrderValue;
    private String orderStatus;
    private BigDecimal orderSubtotalAfterDiscounts;
    private String cardType;

    /**
     * Loaded on demand from shippingOrderAddressId; once set, the getter returns it without
     * looking at the id again.
     */
    @Ignore
    private OrderAddress shippingOrderAddress;
    /**
     * Row id of the shipping OrderAddress, passed to findById when the cached object is null.
     */
    private Long shippingOrderAddressId;

    @Ignore
    private OrderAddress billingOrderAddress;
    private Long billingOrderAddressId;

    private Long userId;

    /**
     * Null means not yet loaded; getPackages fills it from the store and keeps the result for
     * later calls.
     */
    @Ignore
    private List<Package> packages;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Each billing and shipping convenience getter below goes through the lazy address getter, so
     * it needs the matching address object set or its id stored. The first call loads and caches
     * the address, and later calls reuse it.
     */
    public String getBillingFirstName() {
        return getBillingOrderAddress().getFirstName();
    }

    public String getBillingLastName() {
        return getBillingOrderAddress().getLastName();
    }

    public String getBillingEmail() {
        return getBillingOrderAddress().getEmail();
    }

    public String getShippingFirstName() {
        return getShippingOrderAddress().getFirstName();
    }

    public String getShippingLastName() {
        return getShippingOrderAddress().getLastName();
    }

    public String getBillingFullAddress() {
        return getBillingOrderAddress().getFullAddress();
    }

    public String getShippingFullAddress() {
        return getShippingOrderAddress().getFullAddress();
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

    public BigDecimal getOrderTaxableSubtotal() {
        return orderTaxableSubtotal;
    }

    public void setOrderTaxableSubtotal(BigDecimal orderTaxableSubtotal) {
        this.orderTaxableSubtotal = orderTaxableSubtotal;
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

    public List<Package> getPackages() {
        if (packages == null) {
            // Matches the order_id column of Package against this order's getId() value, its row
            // id, not the orderId string. The list is cached, so rows added later stay unseen
            // until setPackages(null) forces a reload.
            packages = find(Package.class, "order_id = ?", getId().toString());
        }

        return packages;
    }

    /**
     * Replaces the cached list only; passing null makes the next getPackages call query again.
     */
    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }

    public BigDecimal getOrderSubtotalAfterDiscounts() {
        return orderSubtotalAfterDiscounts;
    }

    public void setOrderSubtotalAfterDiscounts(BigDecimal orderSubtotalAfterDiscounts) {
        this.orderSubtotalAfterDiscounts = orderSubtotalAfterDiscounts;
    }

    /**
     * Changes only the stored id; if the billing address was already loaded,
     * getBillingOrderAddress keeps returning the cached object until setBillingOrderAddress(null)
     * clears it.
     */
    public void setBillingOrderAddressId(Long billingOrderAddressId) {
        this.billingOrderAddressId = billingOrderAddressId;
    }

    /**
     * Example: with billingOrderAddressId 5 and nothing cached, the first call runs
     * findById(OrderAddress.class, 5) and stores the result; every later call returns that same
     * object.
     */
    public OrderAddress getBillingOrderAddress() {
        if(billingOrderAddress==null) {
            billingOrderAddress = findById(OrderAddress.class, billingOrderAddressId);
        }
        return billingOrderAddress;
    }

    /**
     * Sets the cached object only and leaves billingOrderAddressId unchanged; the stored id must
     * be set separately with setBillingOrderAddressId.
     */
    public void setBillingOrderAddress(OrderAddress billingOrderAddress) {
        this.billingOrderAddress = billingOrderAddress;
    }

    /**
     * Same rule as the billing id: any cached shipping object is not cleared.
     */
    public void setShippingOrderAddressId(Long shippingOrderAddressId) {
        this.shippingOrderAddressId = shippingOrderAddressId;
    }

    public OrderAddress getShippingOrderAddress() {
        if(shippingOrderAddress==null) {
            shippingOrderAddress = findById(OrderAddress.class, shippingOrderAddressId);
        }
        return shippingOrderAddress;
    }

    /**
     * Does not update shippingOrderAddressId.
     */
    public void setShippingOrderAddress(OrderAddress shippingOrderAddress) {
        this.shippingOrderAddress = shippingOrderAddress;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
