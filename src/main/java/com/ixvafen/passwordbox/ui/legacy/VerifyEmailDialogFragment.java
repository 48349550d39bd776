/*
 * Shows a full-screen, untitled dialog asking the user to verify the account email, with a message
 * picked by the Source given to newInstance and kept in the arguments. A MailBridge built in
 * onStart from the application and released in onStop sends the resend request. Otto service-level
 * events decide whether a resend is attempted at all. A successful send toasts and dismisses the
 * dialog, and a failed one only toasts; both reports are posted to the UI thread.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.squareup.otto.Subscribe;

/**
 *
 * Display a dialog that warn the user he needs to verify his account email.
 *
 */
public class VerifyEmailDialogFragment extends DialogFragment implements View.OnClickListener {
      private TextView          closeButton;
    private Button            resendButton;
    private TextView          messageView;
    private TextView          descriptionView;


    private MailBridge        mailBridge;
    /**
     * Holds the last level received through handleServiceAvailabilityChangeEvent. It stays null
     * until the first event, and while it is null every resend click only shows the
     * service-unavailable toast.
     */
    private ServiceLevel      serviceLevel;

    private Source            source;

    public enum Source {
        UPGRADE_ACCOUNT, SHARING_OPTION
    }

    @Override
    public void onStart() {
        super.onStart();
        // We cast the application of the activity as PasswordBoxApplicationSupport so we need to make sure the activity
        // that launched us respect the contract PasswordBoxApplicationSupport
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            // This check makes the cast below fail early with a library exception instead of a
            // ClassCastException.
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        // We retrieve a copy of PasswordBoxApplicationSupport from our application
        PasswordBoxApplicationSupport application = (PasswordBoxApplicationSupport) getActivity().getApplication();
        // A new bridge is built on every start and its callbacks are unregistered in onStop, so
        // the field is only usable between the two.
        mailBridge = new MailBridge(application);
        // resendButton is already bound here because onViewCreated runs before onStart.
        // Re-enabling undoes the disable done by a resend click, so a dialog stopped mid-request
        // offers the button again when it returns.
        resendButton.setEnabled(true);
    }

    /**
     * The source is stored both in the arguments bundle and in the field. The field is lost when
     * the framework recreates the fragment, while the arguments survive and are read again in
     * onViewCreated.
     */
    public static DialogFragment newInstance(Context context, Source source) {
        Bundle args = new Bundle();
        args.putSerializable("source", source);
        VerifyEmailDialogFragment frag = (VerifyEmailDialogFragment) Fragment.instantiate(context, VerifyEmailDialogFragment.class.getName(), args);
        frag.source = source;
        return frag;
    }


    @Override public void onStop() {
        super.onStop();
        mailBridge.unregisterCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.verify_email, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descriptionView = ((TextView) view.findViewById(R.id.verify_email_description));
        closeButton = ((TextView) view.findViewById(R.id.verify_email_close));
        resendButton = ((Button) view.findViewById(R.id.verify_email_resend_email));
        messageView = ((TextView) view.findViewById(R.id.verify_email_message));
        resendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (getArguments() != null) {
            source = (Source) getArguments().getSerializable("source");
        }
        if (source == Source.SHARING_OPTION) {
            // Html.fromHtml treats plain newlines as whitespace, so each one becomes a break tag
            // to keep the string's line layout. SHARING_OPTION gets the sharing text; any other
            // source, null included, gets the alternate text.
            messageView.setText(Html.fromHtml(getString(R.string.sharing_verify_email_required).replace("\n", "<br/>")));
        } else {
            messageView.setText(Html.fromHtml(getString(R.string.verify_email_message_alt).replace("\n", "<br/>")));
        }
        descriptionView.setText(Html.fromHtml(getString(R.string.verify_email_message).replace("\n", "<br/>")));
        closeButton.setPaintFlags(closeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Drops the title bar, makes the window full screen and clears its background, so only the
     * inflated layout is drawn.
     */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_email_close:
                dismiss();
                break;

            case R.id.verify_email_resend_email:
                if (serviceLevel != null && serviceLevel.isAvailable()) {
                    // Disabling blocks a second request while one is in flight. On failure the
                    // button stays disabled until the next onStart.
                    v.setEnabled(false);
                    mailBridge.resendEmailVerification(new MailBridge.EmailListener() {
                        @Override public void onSendEmail(boolean result) {
                            if (result) {
                                // The listener is not assumed to run on the main thread, so its UI
                                // work is posted back to it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(getActivity(), R.string.verification_email_send, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(getActivity(), R.string.error_old_email, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), R.string.service_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Otto calls this for each posted ServiceLevelEvent while this object is registered on a bus,
     * and only the latest level is kept.
     */
    @Subscribe public void handleServiceAvailabilityChangeEvent(ServiceManager.ServiceLevelEvent serviceLevelEvent) {
        serviceLevel = serviceLevelEvent.serviceLevel;
    }
}
