/*
 * Shows or hides one fixed error message on a TextInputLayout as the field's validity changes.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.support.design.widget.TextInputLayout;

public class TextLayoutViewUpdater implements ViewUpdater {
    private final String errorMessage;
    private final TextInputLayout layout;

    TextLayoutViewUpdater(TextInputLayout layout, String errorMessage) {
        this.errorMessage = errorMessage;
        this.layout = layout;
    }

    @Override
    public void onGetNewValidity(boolean isValid) {
        // A valid field turns error display off, while an invalid one sets the stored message,
        // which also switches error display on.
        if (isValid) {
            layout.setErrorEnabled(false);
        } else {
            layout.setError(errorMessage);
        }
    }
}
