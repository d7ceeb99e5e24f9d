/*
 * Holds what one row of a card list shows: a default flag, nickname, last four digits, expiry text
 * and token. The constructor sets them once, getters read them back, and there are no setters.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

/**
 * Display model for a single credit or debit card in the wallet list.
 *
 */

public class DisplayCreditCardListCard {


    private boolean isDefault;
    private String cardNickName;
    private String lastFourDigits;
    private String expirationDate;
    private String token;

    /**
     * Takes expirationDate before lastFourDigits, the reverse of the field order; both are
     * Strings, so swapped arguments compile.
     */
    public DisplayCreditCardListCard(boolean isDefault, String cardNickName, String expirationDate, String lastFourDigits, String token) {
        this.isDefault = isDefault;
        this.cardNickName = cardNickName;
        this.lastFourDigits = lastFourDigits;
        this.token = token;
        this.expirationDate = expirationDate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getCardNickName() {
        return cardNickName;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getToken() {
        return token;
    }
}
