/*
 * Declares the String labels that getCardType returns, one for each recognized network plus an
 * unknown fallback.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CreditCardType {
    String AMEX = "Amex";
    String VISA = "VISA";
    String DISCOVER = "Discover";
    String MASTERCARD = "MasterCard";
    String UNKNOWN = "unknown";
}
