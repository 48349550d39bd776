/*
 * Callback that Row.setValue and Row.reset call with the value the row now holds.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

public abstract interface Row$OnValueChangeListener<T>
{
  public abstract void onValueChanged(T value);
}
