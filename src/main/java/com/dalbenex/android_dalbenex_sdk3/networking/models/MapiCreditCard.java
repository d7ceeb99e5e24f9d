package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * A saved credit card as listed by the server (never with its full number), and also the holder of
 * the card a guest types in at checkout, which alone has a number and a CVV.
 */
public class MapiCreditCard extends BaseNetworkingModel {

    protected static class Fields {
        private static final String TOKEN = "Token";
        private static final String CARD_TYPE = "CardType";
        private static final String DISPLAY_NAME = "DisplayName";
        private static final String LAST_FOUR_DIGITS = "LastFourDigits";
        private static final String EXPIRATION_MONTH = "ExpirationMonth";
        private static final String EXPIRATION_YEAR = "ExpirationYear";
        private static final String IS_DEFAULT = "IsDefault";
        private static final String ADDRESS_NAME = "AddressName";
    }

    @SerializedName(Fields.TOKEN)            protected String token;
    @SerializedName(Fields.CARD_TYPE)        protected String cardType;
    @SerializedName(Fields.DISPLAY_NAME)     protected String displayName;
    @SerializedName(Fields.LAST_FOUR_DIGITS) protected String lastFourDigits;
    /**
     * Boxed, so a month or year not given yet stays null.
     */
    @SerializedName(Fields.EXPIRATION_MONTH) protected Integer expirationMonth;
    @SerializedName(Fields.EXPIRATION_YEAR)  protected Integer expirationYear;
    @SerializedName(Fields.IS_DEFAULT)       protected boolean isDefault;
    @SerializedName(Fields.ADDRESS_NAME)     protected String addressName;

    /**
     * Only set on the guest card; the server never sends them.
     */
    protected String cardNumber;
    protected String cvv;

    public MapiCreditCard() {
    }

    public String getToken() {
        return token;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
