/*
 * Parses color strings with Color.parseColor, logging the failure and returning a fallback color
 * instead of throwing.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.dalbenex.android_dalbenex_sdk3.FanLog;

public class DalbenexColorParser extends Color {

  private final static String TAG = "DalbenexColorParser";

  @ColorInt
  public static int parseColor(String colorString) {
    // The default fallback is opaque black.
    return parseColor(colorString, Color.parseColor("#000000"));
  }

  @ColorInt
  public static int parseColor(String colorString, @ColorInt int ifNotWorking) {
    try {
      @ColorInt int parsedColor = Color.parseColor(colorString);
      return parsedColor;
    } catch (Exception e) {
      FanLog.e(TAG, "Unable to parse color " + colorString);
      return ifNotWorking;
    }
  }

}
