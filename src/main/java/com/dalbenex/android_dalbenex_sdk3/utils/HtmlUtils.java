/*
 * Wraps Html.fromHtml so callers get the flag-taking form on Nougat and later and the
 * single-argument form before that.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

  public static Spanned fromHtml(String html) {
    if (AndroidVersionUtils.isNougatOrLater()) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      //noinspection deprecation
      return Html.fromHtml(html);
    }
  }

  /**
   * The flag has an effect only on Nougat and later; older versions ignore it.
   */
  public static Spanned fromHtml(String html, int flag) {
    if (AndroidVersionUtils.isNougatOrLater()) {
      return Html.fromHtml(html, flag);
    } else {
      //noinspection deprecation
      return Html.fromHtml(html);
    }
  }
}
