/*
 * Holds the display values of one stored card: type, expiry month and year as strings, a default
 * flag, display name, token and card number, and extends BaseNetworkingModel. The constructor is
 * public, so a card can be made directly or through the nested Builder. The Builder can start
 * empty or from an existing card, then override single values before build().
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.networking.models.BaseNetworkingModel;

/**
 * An object containing information for displaying a stored credit card
 */
public class DisplayCreditCard extends BaseNetworkingModel {
    private final String cardType;
    /**
     * Expiry parts are strings, so a value such as a month with a leading zero is kept exactly as
     * given, and no date check is made.
     */
    private final String expirationMonth;
    private final String expirationYear;
    private final boolean isDefault;
    private final String displayName;
    private final String token;
    private final String cardNumber;

    /**
     * All seven values are stored as given without validation; the String parameters after
     * isDefault can be swapped without a compile error.
     */
    public DisplayCreditCard(String cardType, String expirationMonth, String expirationYear, boolean isDefault, String displayName, String token, String cardNumber) {
        this.cardType = cardType;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.isDefault = isDefault;
        this.displayName = displayName;
        this.token = token;
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToken() {
        return token;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public static class Builder {
        private String cardType;
        private String expirationMonth;
        private String expirationYear;
        private boolean isDefault;
        private String displayName;
        private String token;
        private String cardNumber;

        /**
         * Unlike the cart builders, this one accepts null: a null oldCopy leaves every field unset
         * (nulls and false), the same as the empty constructor.
         */
        public Builder(DisplayCreditCard oldCopy) {
            if (oldCopy != null) {
                this.cardType = oldCopy.cardType;
                this.expirationMonth = oldCopy.expirationMonth;
                this.expirationYear = oldCopy.expirationYear;
                this.isDefault = oldCopy.isDefault;
                this.displayName = oldCopy.displayName;
                this.token = oldCopy.token;
                this.cardNumber = oldCopy.cardNumber;
            }
        }

        public Builder() {

        }

        public Builder setCardType(String cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setExpirationMonth(String expirationMonth) {
            this.expirationMonth = expirationMonth;
            return this;
        }

        public Builder setExpirationYear(String expirationYear) {
            this.expirationYear = expirationYear;
            return this;
        }

        public Builder setDefault(boolean aDefault) {
            isDefault = aDefault;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        /**
         * Passes the values in the constructor's order, which here matches the builder's field
         * order.
         */
        public DisplayCreditCard build() {
            return new DisplayCreditCard(cardType, expirationMonth, expirationYear, isDefault, displayName, token, cardNumber);
        }
    }
}
