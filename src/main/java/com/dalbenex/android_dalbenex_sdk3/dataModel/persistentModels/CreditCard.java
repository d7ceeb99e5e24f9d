package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

/**
 * A saved credit card. The server keeps the card and hands back a token for it; only the token,
 * the last four digits and the card's details are stored here.
 */
public class CreditCard extends DalbenexPersistentModel {
    /**
     * One row per token, so an edited card updates its row.
     */
    @Unique
    private String token;
    /**
     * Name of the billing Address in the address book.
     */
    private String addressName;
    private String cardType;
    private String displayName;
    private String lastFourDigits;
    /**
     * Held only while a new card is added; never stored.
     */
    @Ignore
    private String cardNumber;
    /**
     * 0 when unknown.
     */
    private int expirationMonth;
    /**
     * Four digits, 0 when unknown.
     */
    private int expirationYear;
    private boolean isDefault;

    public CreditCard() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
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

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
