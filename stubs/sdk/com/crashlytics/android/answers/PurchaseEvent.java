/*
 * Stand-in for Answers' purchase event (com.crashlytics.sdk.android:answers, not served).
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent {

    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        // Kept as given, even null; Answers drops null and stores the price in micros.
        put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        put("success", success);
        return this;
    }
}
