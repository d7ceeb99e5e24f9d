/*
 * Copies plain text to the system clipboard, using the application context from
 * DalbenexContextManager.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

public class MiscUtils {

  public static void copyToClipboard(String label, String text) {
    ClipboardManager clipboardManager = (ClipboardManager) DalbenexContextManager.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // The label is a user-visible description of the clip, not the text that is copied.
    ClipData clipData = ClipData.newPlainText(label, text);
    clipboardManager.setPrimaryClip(clipData);
  }
}
