/*
 * Callback that receives a field's latest validity as a boolean.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

public interface ViewUpdater {
    void onGetNewValidity(boolean isValid);
}
