/*
 * Captures the cart total and item count at the start of checkout for
 * FabricWrapper.startCheckoutAnswersEvent.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;

import java.math.BigDecimal;

public class StartCheckoutAnswersEvent extends BaseDalbenexEvent {

    private BigDecimal cartTotalValue;
    private CurrencyUtils.CurrencyTypes currency;
    private int itemsInCart;

    public StartCheckoutAnswersEvent(BigDecimal cartTotalValue, int itemsInCart) {
        this.cartTotalValue = cartTotalValue;
        // Currency is fixed to USD because the constructor takes no currency argument.
        this.currency = CurrencyUtils.CurrencyTypes.USD;
        this.itemsInCart = itemsInCart;
    }

    public BigDecimal getCartTotalValue() {
        return cartTotalValue;
    }

    public CurrencyUtils.CurrencyTypes getCurrency() {
        return currency;
    }

    public int getItemsInCart() {
        return itemsInCart;
    }
}
