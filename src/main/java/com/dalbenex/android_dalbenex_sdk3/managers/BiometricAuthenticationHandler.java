package com.dalbenex.android_dalbenex_sdk3.managers;

import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;

import javax.crypto.Cipher;

/**
 * interface handles for when a user BiometricPrompt is called
 */
public interface BiometricAuthenticationHandler {

    void biometricAuthentication(Cipher ciper, BiometricAuthenticationCallback biometricAuthenticationCallback);
}
