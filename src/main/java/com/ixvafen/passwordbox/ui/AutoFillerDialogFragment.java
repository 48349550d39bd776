/*
 * Shows a frameless dialog introducing autofill, built from a layout whose detail text is reparsed
 * as HTML after inflation. The OK button closes the dialog and then pushes the autofill wizard
 * fragment through FragmentUtils. The link text closes it with no further step. Every dismissal
 * goes through onDismiss, which records in the shared preferences helper that the autofill
 * tutorial has been displayed. The helper therefore has to be created in onCreate, before any
 * dismissal can happen.
 */
package com.ixvafen.passwordbox.ui;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.fragment.AutoFillerWizardFragment;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

public class AutoFillerDialogFragment extends PasswordBoxDialogFragment {
    private Button wizardButton;
    private ImageView helpIcon;
    TextView linkText;
    private SharedPreferencesHelper preferencesHelper;

    public static AutoFillerDialogFragment newInstance() {
        final AutoFillerDialogFragment fragment = new AutoFillerDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, so STYLE_NO_FRAME and the custom
        // theme are in place when the dialog window is created.
        setStyle(STYLE_NO_FRAME, R.style.dialogFragment);
        preferencesHelper = new SharedPreferencesHelper(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_autofiller_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.autofiller_detail);
        // The resource string is read back as plain text and passed through Html.fromHtml, so any
        // markup in it is shown as styled text instead of literal tags.
        textView.setText(Html.fromHtml(textView.getText().toString()));

        wizardButton = (Button) view.findViewById(R.id.autofiller_ok_btn);
        helpIcon = (ImageView) view.findViewById(R.id.autofiller_help);
        linkText = (TextView) view.findViewById(R.id.autofiller_link);

        wizardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dismissing before adding the wizard means onDismiss marks the tutorial as shown
                // even when the user goes on into the wizard.
                dismiss();
                FragmentUtils.addFragment(getActivity(), AutoFillerWizardFragment.newInstance(getActivity()));
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });

        // Adds an underline on ACTION_DOWN and removes it on ACTION_UP or ACTION_CANCEL, giving
        // the text a pressed-link look only while a finger is on it.
        linkText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    linkText.setPaintFlags(linkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    linkText.setPaintFlags(linkText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }

                // Returning false leaves the event unconsumed, so the click listener set below
                // still receives the tap.
                return false;
            }
        });
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Because this runs whichever way the dialog closes, the tutorial flag is set whether the
        // user picked the wizard, the link or another way out.
        preferencesHelper.setAutofillTutorialDisplayed();
    }
}
