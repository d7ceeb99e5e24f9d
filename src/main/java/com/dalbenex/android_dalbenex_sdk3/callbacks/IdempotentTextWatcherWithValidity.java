/*
 * On every edit, verifies the whole current text, sends the result to the ViewUpdater, then hands
 * the text to the IdempotentUpdater, which applies it only when it changed. Invalid text is stored
 * too. All of this happens in onTextChanged; the other two TextWatcher methods are empty.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;
import com.dalbenex.android_dalbenex_sdk3.viewModels.IdempotentUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ViewUpdater;

/**
 * Watches for text changes, updates the view with the new validity and passes the new value to the setter
 */
public class IdempotentTextWatcherWithValidity implements TextWatcher {
	private final Verifier<String> verifier;
	private final ViewUpdater updateViewWithValidity;
	private final IdempotentUpdater<String> setter;

	public IdempotentTextWatcherWithValidity(Verifier<String> verifier, ViewUpdater updateViewWithValidity, IdempotentUpdater<String> setter) {
		this.verifier = verifier;
		this.updateViewWithValidity = updateViewWithValidity;
		this.setter = setter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence c, int start, int before, int count) {
		// Uses the full field text, not just the span given by start, before and count. Setting
		// the EditText's text from code fires this as well.
		String s = c.toString();
		boolean isValid = verifier.verify(s);
		updateViewWithValidity.onGetNewValidity(isValid);
		setter.setValueIfChanged(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
