/*
 * When an EditText loses focus, its text is checked with the UpdaterVerifier. If the text is
 * invalid, an object from getInitial gets the verifier's error message and is passed to
 * onObjectUpdated. Valid text leads to no callback, and the typed text itself is never written
 * into the object.
 */
package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.view.View;
import android.widget.EditText;

import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.UpdaterVerifier;

/**
 * mutable listener that will update a copy of an object when the content is invalid.
 * This listener requires a {@link UpdaterVerifier}
 */
public abstract class UpdateOnInvalidFocusListener<T> implements View.OnFocusChangeListener {

    private final UpdaterVerifier<T> updaterVerifier;

    public UpdateOnInvalidFocusListener(UpdaterVerifier<T> updaterVerifier) {
        this.updaterVerifier = updaterVerifier;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus, or any view that is not an EditText, ends the call here, so only leaving
        // an EditText starts the check.
        if (hasFocus || !(view instanceof EditText)) {
            return;
        }

        EditText editText = (EditText) view;
        String currentInput = editText.getText().toString();
        if (!updaterVerifier.verify(currentInput)) {
            onObjectUpdated(getUpdatedObjectForValue(currentInput));
        }
    }

    private T getUpdatedObjectForValue(String currentInput) {
        T initial = getInitial();

        UpdateObjectWhenInvalid<T> updateOnInvalidPhoneFocus =
                new UpdateObjectWhenInvalid<>(initial);

        updateOnInvalidPhoneFocus.addFieldWithUpdater(currentInput, updaterVerifier);

        return updateOnInvalidPhoneFocus.getToBeUpdated();
    }

    public abstract T getInitial();

    public abstract void onObjectUpdated(T updatedObj);

    /**
     * Mutates the object provided with the invalid String.
     */
    public static class UpdateObjectWhenInvalid<T> {

        private final T toBeUpdated;

        public UpdateObjectWhenInvalid(final T toBeUpdated) {
            this.toBeUpdated = toBeUpdated;
        }

        public T addFieldWithUpdater(String currentInput, UpdaterVerifier<T> updaterVerifier) {
            // The input is verified again here, so a valid input returns the object unchanged;
            // setErrorMessage is the only change made to it.
            if (!updaterVerifier.verify(currentInput)) {
                updaterVerifier.setErrorMessage(toBeUpdated);
            }
            return toBeUpdated;
        }

        T getToBeUpdated() {
            return toBeUpdated;
        }
    }
}
