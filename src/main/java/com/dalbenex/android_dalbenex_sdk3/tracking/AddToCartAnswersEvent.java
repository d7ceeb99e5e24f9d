/*
 * Holds the price, name and id of one item added to the cart, and is handed to
 * FabricWrapper.addToCartAnswersEvent. Values are set only in the constructor and read through
 * getters.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;

import java.math.BigDecimal;

public class AddToCartAnswersEvent {
    private CurrencyUtils.CurrencyTypes currency;
    private BigDecimal itemPrice;
    private String itemName;
    private String itemType;
    private String itemId;

    public AddToCartAnswersEvent(BigDecimal itemPrice, String itemName, Long productId) {
        this.itemPrice = itemPrice;
        // Currency is fixed to USD and item type to an empty string, because the constructor takes
        // neither.
        this.currency = CurrencyUtils.CurrencyTypes.USD;
        this.itemName = itemName;
        this.itemType = "";
        // Long.toString(long) unboxes productId, so a null productId throws NullPointerException
        // here; for example, 12345L becomes "12345".
        this.itemId = Long.toString(productId);
    }

    public BigDecimal getItemPrice() {
        return itemPrice;
    }

    public CurrencyUtils.CurrencyTypes getCurrency() {
        return currency;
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
