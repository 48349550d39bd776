/*
 * Asks the user to re-enter the master password before an action goes ahead, and shows which
 * stored asset the request is about. newInstance packs the asset and a serializable event into the
 * arguments; onViewCreated reads them to fill the header and dismisses at once when the asset or
 * its domain is missing. A correct password dismisses the dialog and posts the stored event on the
 * bus so a subscriber can continue; a wrong one keeps the dialog open with a red hint. The dialog
 * also closes on pause, in which case the event is never posted.
 */
package com.ixvafen.passwordbox.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * This Confirms ownership with the master password.
 */
@SuppressLint("ValidFragment")
public class DialogConfirmMasterPasswordFragment extends PasswordBoxDialogFragment implements View.OnClickListener {
    private static final String TAG = DialogConfirmMasterPasswordFragment.class.getSimpleName();

    /**
     * The header.
     */
    private View header;

    /**
     * The icon image.
     */
    private ImageView iconImage;

    /**
     * The title text.
     */
    private TextView titleText;

    /**
     * The text container.
     */
    private LinearLayout textContainer;

    /**
     * The logo image.
     */
    private ImageView logoImage;

    /**
     * The confirm button.
     */
    private View confirmButton;

    /**
     * The cancel button.
     */
    private View cancelButton;

    /**
     * The event type.
     */
    private Serializable event;

    /**
     * The password input field.
     */
    private EditText passwordInput;

    /**
     * Checks the entered master password.
     */
    @Inject
    SessionManager sessionManager;

    /**
     * Instantiates a new dialog confirm master password fragment.
     */
    public DialogConfirmMasterPasswordFragment() {
        super();
    }

    /**
     * Instantiates a new dialog confirm master password fragment.
     */
    public static DialogConfirmMasterPasswordFragment newInstance(final Context context, AssetWrapper AssetWrapper, Serializable event) {
        // Both values go in the arguments bundle so they survive the fragment being recreated,
        // which is why the event must be Serializable.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("asset", AssetWrapper);
        bundle.putSerializable("event", event);

        return (DialogConfirmMasterPasswordFragment) instantiate(context, DialogConfirmMasterPasswordFragment.class.getName(), bundle);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies before the dialog is built; no title bar is shown
        // because the layout supplies its own header.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_confirm_master_password, viewGroup, false);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.header = view.findViewById(R.id.header);

        this.iconImage = (ImageView) view.findViewById(R.id.icon);
        this.titleText = (TextView) view.findViewById(R.id.title);

        this.textContainer = (LinearLayout) view.findViewById(R.id.text_container);
        this.logoImage = (ImageView) view.findViewById(R.id.logo);
        this.confirmButton = view.findViewById(R.id.confirm);
        this.cancelButton = view.findViewById(R.id.cancel);
        this.passwordInput = (EditText) view.findViewById(R.id.password_input);

        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        // A missing asset leaves nothing to confirm, so the dialog is closed; getDialog is null
        // when the fragment is not shown as a dialog, hence the check.
        final AssetWrapper e = (AssetWrapper) getArguments().get("asset");
        this.event = getArguments().getSerializable("event");
        if (e == null) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
        else {
            // A label without "http" is treated as a named site: its domain drives the favicon and
            // the asset name fills the title text.
            if (!e.getLabel().contains("http")) {
                final String urlString = e.getDomain();

                this.textContainer.setVisibility(View.VISIBLE);

                // Without a domain the dialog closes and returns early, skipping the focus and
                // keyboard steps below.
                if (urlString == null) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    return;
                }
                else {
                    // An empty domain clears the icon; a non-empty one loads its favicon and falls
                    // back to the default logo when loadFavIcon returns false.
                    if (urlString.length() > 0) {
                        if (!IonToolkit.loadFavIcon(this.iconImage, urlString)) {
                            this.iconImage.setImageResource(R.drawable.apps_default_logo_square);
                        }
                    }
                    else {
                        this.iconImage.setImageDrawable(null);
                    }
                    String title = e.asset.name;
                    this.titleText.setText(title);
                    this.titleText.setVisibility(View.VISIBLE);
                }
            }
            else {
                // A label containing "http" is loaded as an image into the logo view, with the
                // default logo as the fallback, and the title area is hidden.
                if (IonToolkit.loadImage(this.logoImage, e.getLabel())) {
                } else {
                    this.logoImage.setImageResource(R.drawable.apps_default_logo_square);
                }
                this.textContainer.setVisibility(View.GONE);
                this.titleText.setVisibility(View.GONE);

            }
            // Focuses the password field and asks for the soft keyboard to be shown with the
            // window.
            this.passwordInput.requestFocus();
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.cancel) {
            dismiss();
        }
        else if (id == R.id.confirm) {
            try {
                SharedPreferencesHelper preferences = new SharedPreferencesHelper(getActivity());

                // The typed text is checked by SessionManager; an empty field is passed as an
                // empty string.
                boolean success = this.sessionManager.checkPassword(this.passwordInput.getText().toString());
                if (success) {
                    DialogConfirmMasterPasswordFragment.this.dismiss();
                    // Posts the event given to newInstance, which is how the requesting code
                    // learns that the password was confirmed.
                    this.bus.post(DialogConfirmMasterPasswordFragment.this.event);
                }
                else {
                    // On failure the input is cleared and the hint turns red to show the
                    // wrong-password message.
                    this.passwordInput.setText("");
                    this.passwordInput.setHintTextColor(Color.RED);
                    this.passwordInput.setHint(R.string.wrong_password);
                }
            } catch (Exception e) {
                // Any exception during the check is reported, and the dialog stays open.
                PBLog.reportException(e);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means a confirmation cannot stay pending after the user leaves the
        // screen; the request must be started again.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
