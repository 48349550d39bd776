/*
 * Handles the upgrade button. It opens the app store, dismisses the dialog and then calls the
 * cancel listener with the same dialog, so the caller's cancel handling also runs after an upgrade
 * click.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvafen.passwordbox.tools.AppStoreHelper;

public class KillSwitch$UpgradeClickListener implements DialogInterface.OnClickListener {

    final /* synthetic */ KillSwitch ks;
    final /* synthetic */ Context context;
    final /* synthetic */ DialogInterface.OnCancelListener cancelListener;

    public KillSwitch$UpgradeClickListener(KillSwitch killSwitch, Context context, DialogInterface.OnCancelListener cancelListener) {
        ks = killSwitch;
        this.context = context;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppStoreHelper.openAppStore(context);
        dialog.dismiss();
        // cancelListener must not be null, or this call throws a NullPointerException after the
        // store has opened.
        cancelListener.onCancel(dialog);
    }
}
