/*
 * Checks an EditText's text with the Verifier each time focus leaves it, and passes the result to
 * the ViewUpdater whether it is valid or not. The view therefore gets true as well as false,
 * unlike FocusListenerWithValidity, which acts only on failure.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.view.View;
import android.widget.EditText;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ViewUpdater;

/**
 * Listens for EditTexts losing focus and updates the view with the validity of the text
 */
public class IdempotentFocusListenerWithValidity implements View.OnFocusChangeListener {
	private final Verifier<String> verifier;
	private final ViewUpdater updateViewWithValidity;

	public IdempotentFocusListenerWithValidity(Verifier<String> verifier, ViewUpdater updateViewWithValidity) {
		this.verifier = verifier;
		this.updateViewWithValidity = updateViewWithValidity;
	}

	@Override
	public void onFocusChange(View editText, boolean hasFocus) {
		if (hasFocus || !(editText instanceof EditText)) {
			return;
		}

		String currString = ((EditText) editText).getText().toString();
		boolean isValid = verifier.verify(currString);

		// Called on every focus loss, even when the text is unchanged since the last check.
		updateViewWithValidity.onGetNewValidity(isValid);
	}
}
