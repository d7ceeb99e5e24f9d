package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.UpdaterVerifier;

/**
 * This text watcher responds to a change in text by setting the value of the field described by the
 * field updater. If the new field is valid it will remove the error message on the field
 *
 * @param <T> The updatable obj type
 */

public abstract class RemoveErrorWhenCorrectTextWatcher<T> implements TextWatcher {

    private final UpdaterVerifier<T> fieldUpdater;

    protected RemoveErrorWhenCorrectTextWatcher(UpdaterVerifier<T> fieldUpdater) {
        this.fieldUpdater = fieldUpdater;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text = charSequence.toString();
        boolean isValidText = fieldUpdater.verify(text);
        T updatedObj = getInitial();
        fieldUpdater.setFieldValue(updatedObj, text);
        if (isValidText) {
            fieldUpdater.unsetErrorMessage(updatedObj);
        }
        onUpdated(updatedObj);

        if (isValidText) {
            afterUpdateIfValid();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public abstract void afterUpdateIfValid();

    public abstract T getInitial();

    public abstract void onUpdated(T updatedObj);
}
