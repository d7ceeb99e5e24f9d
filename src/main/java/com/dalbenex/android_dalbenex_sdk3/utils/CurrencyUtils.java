package com.dalbenex.android_dalbenex_sdk3.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A Utility to help us format currency so it's standard across the app.
 */
public class CurrencyUtils {

  public static final String CAD_PREFIX = "C";

  public enum CurrencyTypes {
    USD,
    CAD
  }

  private final NumberFormat numberFormat;

  /**
   * Creates a CurrencyUtils object based on the device locale
   */
  public CurrencyUtils() {
    // The device locale is limited to US, CANADA or CANADA_FRENCH, so the currency is USD or CAD.
    this(ConfigUtils.getInstance().getDeviceLocale());
  }

  /**
   * @param locale The Locale to use for the NumberFormat
   */
  public CurrencyUtils(Locale locale) {
    // Currency, symbol and separators all follow the locale given here.
    numberFormat = NumberFormat.getCurrencyInstance(locale);
  }

  public String formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal amountToFormat) {
    return numberFormat.format(amountToFormat);
  }
}
