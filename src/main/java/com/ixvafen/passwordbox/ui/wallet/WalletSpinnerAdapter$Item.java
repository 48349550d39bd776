/*
 * Pairs a display label with a drawable resource id; both adapters read these package-private
 * fields directly.
 */
package com.ixvafen.passwordbox.ui.wallet;

public class WalletSpinnerAdapter$Item {
    String name;
    int imageResId;

    public WalletSpinnerAdapter$Item(String name, int imageResId) {
        this.name = name;
        this.imageResId = imageResId;
    }
}
