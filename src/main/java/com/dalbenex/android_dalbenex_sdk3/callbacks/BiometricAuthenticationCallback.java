package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.support.annotation.Nullable;

import javax.crypto.Cipher;

/**
 * Either outcome may carry null: a success without a cipher, or an error without a message.
 */
public interface BiometricAuthenticationCallback {
	/**
	 * Runs when the biometric authentication succeeds.
	 * @param cryptoObject Auth cipher
	 */
	void onSucceeded(@Nullable Cipher cryptoObject);

	/**
	 * Runs when there is an authentication error.
	 * @param errMessage Message describing the error
	 */
	void onError(@Nullable CharSequence errMessage);
}
