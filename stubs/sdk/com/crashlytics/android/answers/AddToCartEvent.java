/*
 * Stand-in for Answers' add-to-cart event (com.crashlytics.sdk.android:answers, not served).
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends AnswersEvent {

    public AddToCartEvent() {
        super("addToCart");
    }

    public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
        // Kept as given, even null; Answers drops null and stores the price in micros.
        put("itemPrice", itemPrice);
        return this;
    }

    public AddToCartEvent putCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }

    public AddToCartEvent putItemName(String itemName) {
        put("itemName", itemName);
        return this;
    }

    public AddToCartEvent putItemType(String itemType) {
        put("itemType", itemType);
        return this;
    }

    public AddToCartEvent putItemId(String itemId) {
        put("itemId", itemId);
        return this;
    }
}
