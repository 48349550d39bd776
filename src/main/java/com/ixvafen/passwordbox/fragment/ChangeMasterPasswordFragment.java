/*
 * Walks the user through changing the master password in three steps, using one input field and
 * one button: confirm the current password, enter a new one, then repeat it. The step field drives
 * two methods: onClick validates the entry for the current step, and showStep relabels the title,
 * hint and button. The final step only starts the change through UserManagementService; the screen
 * closes when a FINISHED progress event for that change arrives on the bus. onStart restarts at
 * step 0, and losing full service sends the user home and reloads data.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class ChangeMasterPasswordFragment extends PasswordBoxFragment implements View.OnClickListener {

    @Inject
    UserManagementService userManagementService;

    @Inject
    AssetService assetService;

    @Inject
    SecuredItemsService securedItemsService;

    @Inject
    SessionManager sessionManager;

    private Button actionButton;
    /**
     * Button text as first inflated, captured in onViewCreated so that showStep can restore it
     * after step 2 has replaced it with the submit label.
     */
    private CharSequence actionLabel;
    private TextView titleView;
    private EditText inputField;
    /**
     * 0 is the current password, 1 the new password and 2 the confirmation. Any other value
     * matches no case in onClick or showStep.
     */
    private int step = 0;
    /**
     * These hold values between clicks: step 0 stores the verified old password and step 1 the
     * candidate new one. Step 2 compares the entry against the new one and sends both.
     */
    private String currentPassword;
    private String newPassword;

    public ChangeMasterPasswordFragment() {
    }

    public static Fragment newInstance(Context context) {
        return instantiate(context, ChangeMasterPasswordFragment.class.getName());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_master_password, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.inputField = (EditText) view.findViewById(R.id.input);
        this.actionButton = (Button) view.findViewById(R.id.action);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.actionButton.setOnClickListener(this);
        this.actionLabel = this.actionButton.getText();
        this.inputField.setTypeface(Typeface.DEFAULT);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.action) {
            // Without full service, no step runs and only the opt-disable toast is shown.
            if (this.serviceLevel.isFullService()) {
                String password = this.inputField.getText().toString();
                switch (this.step) {
                    case 0: {
                        // A wrong current password leaves the step and the input as they are, so
                        // the user can retry.
                        if (this.sessionManager.checkPassword(password)) {
                            this.currentPassword = password;
                            ++this.step;
                            this.showStep();
                        } else {
                            AlertMessage.showMessage(this.getActivity(), this.getString(R.string.validation_invalid_current_password));
                        }
                        break;
                    }
                    case 1: {
                        // The length counts the raw text, spaces included. For example, "abc" (3)
                        // is rejected, while "abcdef" (6) moves on to the next check.
                        if (password.length() < 6) {
                            AlertMessage.showMessage(this.getActivity(), this.getString(R.string.signup_4_char_to_short, 6));
                            break;
                        }

                        // Both sides are trimmed and lowercased before comparing, so "Alice " is
                        // rejected for a member named "alice". When no member is loaded, this
                        // check is skipped.
                        if (this.userManagementService.getMember() != null && (password.trim().toLowerCase().equals(this.userManagementService.getMember().getName().trim().toLowerCase()) || password.trim().toLowerCase().equals(this.userManagementService.getMember().getEmail().trim().toLowerCase()))) {
                            AlertMessage.showMessage(this.getActivity(), this.getString(R.string.validation_password_strength));
                            break;
                        }

                        this.newPassword = password;
                        ++this.step;
                        this.showStep();
                        break;
                    }
                    case 2: {
                        // A mismatch keeps step 2 and does not call showStep, so the wrong
                        // confirmation stays in the field. A match does not advance the step
                        // either; the screen waits for the progress event to close.
                        if (password.equals(this.newPassword)) {
                            this.userManagementService.changeMasterPassword(this.currentPassword, this.newPassword, this.sessionManager.getAccountEmail());
                            GeneralContextTools.hideKeyboard(ChangeMasterPasswordFragment.this.getActivity());
                        } else {
                            AlertMessage.showMessage(ChangeMasterPasswordFragment.this.getActivity(), ChangeMasterPasswordFragment.this.getString(R.string.signup_2_newpass_dont_match));
                        }
                        break;
                    }
                }
            } else {
                Toast.makeText(this.getActivity(), R.string.opt_disable, Toast.LENGTH_LONG).show();
            }
        }

    }

    public void onStart() {
        super.onStart();
        // Because the step is reset here, returning to the screen after onStop starts over at the
        // current-password step. onViewCreated has already run by now, so the views that showStep
        // uses exist.
        this.step = 0;
        this.showStep();
    }

    public void onStop() {
        super.onStop();
        GeneralContextTools.hideKeyboard(this.getActivity());
    }

    @Override
    public final void onServiceLevelChanged(ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        // Only a drop below full service triggers a reaction: the UI is sent home, and assets and
        // secured items are fetched again.
        if (!serviceLevel.isFullService()) {
            this.bus.post(new UiUpdateEvent(UiUpdateEvent.UpdateAction.GO_HOME));
            this.assetService.getAssets(false);
            this.securedItemsService.refreshItems();
        }

    }

    private void showStep() {
        // Each step starts with an empty field and the original button label; only step 2
        // overrides the label.
        this.inputField.setText("");
        this.actionButton.setText(this.actionLabel);
        switch (this.step) {
            case 0: {
                this.titleView.setText(R.string.main_button_changeMP);
                this.inputField.setHint(R.string.settings_password_current_hint);
                break;
            }
            case 1: {
                this.titleView.setText(R.string.settings_title_newMP);
                this.inputField.setHint(R.string.common_new_master_password);
                break;
            }
            case 2: {
                this.titleView.setText(R.string.passwordbox_splash_verify);
                this.inputField.setHint(R.string.myprofile_verify_hint);
                this.actionButton.setText(R.string.button_submit_button);
                break;
            }
        }

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.getActivity().getActionBar().setTitle(R.string.change_master_password);
        this.bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Up navigation is enabled only outside regular contexts, while the title and the drawer
        // hide apply in both cases.
        if (LocalContextTools.isNotRegular(this.getActivity())) {
            this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Subscribe
    public void handleServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent serviceProgressIndicatorEvent) {
        // All three conditions must hold. Any other progress event type, an unfinished state or a
        // hidden fragment leaves the screen open.
        if (serviceProgressIndicatorEvent.state == ServiceProgressIndicatorEvent$State.FINISHED && serviceProgressIndicatorEvent.type == ServiceProgressIndicatorEvent$Type.CHANGING_MASTER_PASSWORD && this.isVisible()) {
            FragmentUtils.popBackStack(this.getActivity());
        }

    }
}
