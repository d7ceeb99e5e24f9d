package com.dalbenex.android_dalbenex_sdk3.viewModels;

/**
 * setValueIfChanged
 * If the value passed into setValueIfChanged is the same as the value already stored,
 * onValueSet will not be called, otherwise the accessor will set the new value and onValueSet will be called
 */
public abstract class IdempotentUpdater<T> {

  final Accessor<T> accessor;

  public IdempotentUpdater(Accessor<T> accessor) {
    this.accessor = accessor;
  }

  /**
   * newValue must not be null, because equals is called on it. A null stored value always counts
   * as a change.
   */
  public void setValueIfChanged(T newValue) {
    if (!newValue.equals(accessor.getValue())) {
      accessor.setValue(newValue);
      onValueSet();
    }
  }

  public abstract void onValueSet();
}
