/*
 * Summarises one purchase attempt for FabricWrapper.purchaseAnswersEvent: the order total, its
 * currency and whether it succeeded. The item fields describe the whole cart rather than a
 * product. The name is fixed to "Cart", and the type and id are empty strings.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;

import java.math.BigDecimal;

public class PurchaseAnswersEvent extends BaseDalbenexEvent {

    private static final String CART = "Cart";
    private BigDecimal orderTotalPrice;
    private CurrencyUtils.CurrencyTypes currency;
    private boolean purchaseSuccess;
    private String itemName;
    private String itemType;
    private String itemId;


    /**
     * Unlike the add-to-cart and start-checkout events, the currency comes from the caller instead
     * of being fixed to USD.
     */
    public PurchaseAnswersEvent(BigDecimal orderTotalPrice, CurrencyUtils.CurrencyTypes currency, boolean purchaseSuccess) {
        this.orderTotalPrice = orderTotalPrice;
        this.currency = currency;
        this.purchaseSuccess = purchaseSuccess;
        this.itemName = CART;
        this.itemType = "";
        this.itemId = "";
    }

    public BigDecimal getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public CurrencyUtils.CurrencyTypes getCurrency() {
        return currency;
    }

    public boolean getPurchaseSuccess() {
        return purchaseSuccess;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }
}
