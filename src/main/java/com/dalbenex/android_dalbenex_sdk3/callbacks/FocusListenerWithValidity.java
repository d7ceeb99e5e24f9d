/*
 * On focus loss from an EditText, checks its text with the Verifier and calls the subclass's
 * updateBuilderAndPost only when the check fails. Gaining focus and valid text do nothing.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.view.View;
import android.widget.EditText;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

/**
 * Listens for EditTexts losing focus and calls updateBuilderAndPost when the text is invalid
 */
public abstract class FocusListenerWithValidity implements View.OnFocusChangeListener {
	private Verifier<String> verifier;

	public FocusListenerWithValidity(Verifier<String> verifier) {
		this.verifier = verifier;
	}

	@Override
	public void onFocusChange(View editText, boolean hasFocus) {
		// Views that are not EditText are ignored, so only EditText content is ever verified.
		if (hasFocus || !(editText instanceof EditText)) {
			return;
		}
		String currString = ((EditText) editText).getText().toString();
		boolean isValid = verifier.verify(currString);
		if (!isValid) {
			updateBuilderAndPost();
		}
	}

	public abstract void updateBuilderAndPost();
}
