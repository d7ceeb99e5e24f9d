/*
 * Generic get and set pair for a single value of type T.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

public interface Accessor<T> {

	T getValue();

	void setValue(T value);
}
