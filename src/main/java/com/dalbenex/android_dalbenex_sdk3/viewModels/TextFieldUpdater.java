/*
 * Hooks that write a field value and set or clear its error.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

public interface TextFieldUpdater<T> {
    T setErrorMessage(T o);

    T unsetErrorMessage(T o);

    T setFieldValue(T o, String value);
}
