/*
 * Three biometric states, with BIOMETRIC_UN_SET meaning neither on nor off has been chosen.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public enum DisplayBiometricStatus {
    BIOMETRIC_UN_SET,
    BIOMETRIC_ON,
    BIOMETRIC_OFF
}
