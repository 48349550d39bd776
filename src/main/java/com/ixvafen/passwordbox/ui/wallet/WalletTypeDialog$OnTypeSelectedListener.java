/*
 * Callback the type dialog uses to report the chosen filter, with the clicked row's context.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.model.wallet.WalletFilter;

public interface WalletTypeDialog$OnTypeSelectedListener {
    void onTypeSelected(Context context, WalletFilter filter);
}
