/*
 * Names the credit card form fields, from display name and number to CVV.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

public enum CreditCardField {
    DISPLAY_NAME,
    CARD_NUMBER,
    EXPIRATION_MONTH,
    EXPIRATION_YEAR,
    FIRST_NAME,
    LAST_NAME,
    CVV
}
