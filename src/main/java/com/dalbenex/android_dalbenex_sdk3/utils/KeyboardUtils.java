package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;

/**
 * Utilities for the keyboard
 */
public class KeyboardUtils {

  /**
   * Hides the soft keyboard from the activity passed in
   *
   * @param activity The activity to hide the keyboard for
   */
  public static void hideKeyboard(BaseDalbenexActivity activity) {
    // A null activity is a no-op.
    if (activity == null) {
      return;
    }
    // Accepts only BaseDalbenexActivity, not any Activity; the window token is taken from the
    // focused view.
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = activity.getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(activity);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

}
