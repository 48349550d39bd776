/*
 * Lets a fragment answer a back press through onBackPressed, returning a boolean result.
 */
package com.ixvafen.passwordbox.ui;

public interface BackableFragment {
    public boolean onBackPressed();
}
