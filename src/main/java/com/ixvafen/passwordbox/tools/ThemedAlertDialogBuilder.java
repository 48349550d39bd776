package com.ixvafen.passwordbox.tools;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Makes alert dialog builders with one of the AlertDialog themes (AlertDialog.THEME_TRADITIONAL,
 * THEME_HOLO_LIGHT, ...).
 */
public final class ThemedAlertDialogBuilder {

    private ThemedAlertDialogBuilder() {
    }

    public static AlertDialog.Builder createBuilder(Context context, int theme) {
        return new AlertDialog.Builder(context, theme);
    }
}
