/*
 * Clears the error state of the wrapped TextInputLayout when a field turns valid; an invalid
 * result leaves any shown error in place.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.support.design.widget.TextInputLayout;

public class EditTextViewUpdater implements ViewUpdater {

    private final TextInputLayout layout;

    EditTextViewUpdater(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGetNewValidity(boolean isValid) {
        if (isValid) {
            layout.setErrorEnabled(false);
        }
    }
}
