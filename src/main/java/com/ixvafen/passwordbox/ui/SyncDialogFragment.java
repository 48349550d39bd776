/*
 * Shows a full-screen, untitled dialog with a transparent background that offers to email a link
 * for syncing to another device. newInstance stores the option that picks the layout, and
 * onViewCreated wires the no-thanks and send views to onClick. A MailBridge is created in onStart
 * and has its callbacks unregistered in onStop. Sending needs a premium service level; otherwise a
 * toast explains why, and SyncDialogFragment$SyncLinkEmailListener handles the send result.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import javax.inject.Inject;

/**
 * Allows the currently logged in user to sync his data to another device.
 */
public class SyncDialogFragment extends PasswordBoxDialogFragment implements View.OnClickListener {
    /**
     * Filled by SyncDialogFragment$$InjectAdapter; SyncDialogFragment$SyncLinkEmailListener writes
     * the sync-dialog flag through it.
     */
    @Inject
    SharedPreferencesHelper preferences;
    private TextView cancelView;
    private Button sendButton;
    /**
     * A new bridge is built on each onStart; onClick uses it, so a send relies on the fragment
     * having started.
     */
    private MailBridge mailBridge;
    private SyncDialogFragment$SyncOption option;

    public static SyncDialogFragment newInstance(SyncDialogFragment$SyncOption option) {
        SyncDialogFragment frag = new SyncDialogFragment();
        frag.option = option;
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the application to be a PasswordBoxApplicationSupport.
        mailBridge = new MailBridge((PasswordBoxApplicationSupport) getActivity().getApplication());
    }

    @Override
    public void onStop() {
        super.onStop();

        mailBridge.unregisterCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any option other than REWARDS, null included, gives the portrait layout.
        return option == SyncDialogFragment$SyncOption.REWARDS ? inflater.inflate(R.layout.dialog_fragment_sync_rewards, container, false)
               : inflater.inflate(R.layout.dialog_fragment_sync_portrait, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both layouts must contain syncNoThanks and syncSendLink, since the results are used
        // without null checks.
        cancelView = (TextView) view.findViewById(R.id.syncNoThanks);
        sendButton = (Button) view.findViewById(R.id.syncSendLink);

        cancelView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.syncNoThanks:
                dismiss();
                break;
            case R.id.syncSendLink:
                // serviceLevel comes from PasswordBoxDialogFragment; a non-premium level only
                // shows a toast and leaves the dialog open.
                if (!serviceLevel.isPremium()) {
                    Toast.makeText(getActivity(), R.string.dialog_sync_not_premium, Toast.LENGTH_LONG).show();
                } else {
                    // Send the link for premium users
                    mailBridge.sendSyncLink(new SyncDialogFragment$SyncLinkEmailListener(this));
                }
                break;
            default:
                break;
        }
    }
}
