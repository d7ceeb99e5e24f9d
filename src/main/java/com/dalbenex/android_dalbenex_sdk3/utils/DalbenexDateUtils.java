/*
 * Formats a millisecond duration as hours, minutes and seconds. Two wrappers supply the patterns
 * for product pages and banners, and the hour field is left out when the duration is under one
 * hour.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.text.format.DateUtils;

import java.util.Locale;

/**
 * A class for formatting dates.
 */
public class DalbenexDateUtils {

  public static String formatElapsedTimeProduct(long millis) {
    return formatElapsedTime("%02dhrs %02dmins %02dsec", "%02dmins %02dsec", millis);
  }

  public static String formatElapsedTimeBanner(long millis) {
    return formatElapsedTime("%2d:%02d:%02d", "%2d:%02d", millis);
  }

  /**
   * For 3,723,000 ms the hours step gives 1, minutes gives 2 and seconds gives 3: "01hrs 02mins
   * 03sec" for products and " 1:02:03" for banners. For 125,000 ms the result is "02mins 05sec".
   */
  public static String formatElapsedTime(String moreThenOneHour, String lessThanAnHour, long millis) {
    long hours = 0;
    long minutes = 0;
    long seconds;

    if (millis >= DateUtils.HOUR_IN_MILLIS) {
      hours = millis / DateUtils.HOUR_IN_MILLIS;
      millis -= hours * DateUtils.HOUR_IN_MILLIS;
    }

    if (millis >= DateUtils.MINUTE_IN_MILLIS) {
      minutes = millis / DateUtils.MINUTE_IN_MILLIS;
      millis -= minutes * DateUtils.MINUTE_IN_MILLIS;
    }
    // Any milliseconds left under a full second are truncated, not rounded.
    seconds = millis / 1000;
    if (hours > 0) {
      return String.format(Locale.US, moreThenOneHour, hours, minutes, seconds);
    } else {
      return String.format(Locale.US, lessThanAnHour, minutes, seconds);
    }
  }
}
