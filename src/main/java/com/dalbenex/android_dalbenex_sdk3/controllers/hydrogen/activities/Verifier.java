package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

/**
 * Checks one value of a form field.
 */
public interface Verifier<T> {

    /**
     * @return true when the value passes this check
     */
    boolean verify(T value);
}
