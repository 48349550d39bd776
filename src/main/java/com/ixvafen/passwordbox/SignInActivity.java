package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Sign-in screen: email and master password. The email to pre-fill travels under EXTRA_EMAIL (else
 * the account signed in last is shown) and the reason the user was sent back here under
 * EXTRA_KICKED_OUT_CAUSE (absent for a plain sign-in). The session manager posts the outcome as a
 * SignInResult: success opens the main screen, an error is shown under the fields.
 */
public class SignInActivity extends PasswordBoxActivity implements View.OnClickListener {

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_KICKED_OUT_CAUSE = "EXTRA_KICKED_OUT_CAUSE";

    /**
     * Why the session ended before this screen was opened.
     */
    public enum KickedOutCause {
        SESSION_EXPIRED,
        ERROR_UNKNOWN
    }

    @Inject UserManagementOffline offlineUserManagement;
    @Inject SessionPreferencesManager sessionPreferences;

    private EditText emailField;
    private EditText passwordField;
    private TextView messageView;
    private View signInButton;
    /** True from the tap on sign-in until its result: only its own results are shown. */
    private boolean signingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        emailField = (EditText) findViewById(R.id.signin_email);
        passwordField = (EditText) findViewById(R.id.signin_password);
        messageView = (TextView) findViewById(R.id.signin_message);
        signInButton = findViewById(R.id.signin_button);
        signInButton.setOnClickListener(this);
        findViewById(R.id.signin_signup_link).setOnClickListener(this);
        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        emailField.setText(email != null ? email : sessionPreferences.getEmail());
        if (getIntent().getSerializableExtra(EXTRA_KICKED_OUT_CAUSE) == KickedOutCause.SESSION_EXPIRED) {
            showMessage(R.string.alert_session_expired, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A result posted while this screen was stopped (off the bus) is not delivered here: let
        // the user sign in again, while a result that still arrives is handled as usual.
        if (signingIn) {
            signInButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signin_signup_link) {
            SignUpActivity.launch(this);
            finish();
            return;
        }
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(R.string.signin_empty_field, true);
            return;
        }
        signingIn = true;
        signInButton.setEnabled(false);
        showMessage(R.string.signin_in_progress, false);
        // The offline login opens the data an earlier sign-in left on the device; without it, or
        // when it can't, the session manager hands the login on to the background page.
        new UserManagementOffline.OfflineLoginAsyncTask(offlineUserManagement, UserManagementOffline.LoginType.LOGIN,
                email, password).execute();
    }

    @Subscribe
    public void handleSignInResult(SignInActivity$SignInResult result) {
        if (!signingIn) {
            return;
        }
        signingIn = false;
        if (result == SignInActivity$SignInResult.SUCCESS) {
            MainActivity.launch(this, MainActivity.LaunchMode.LOGIN_MODE);
            finish();
            return;
        }
        signInButton.setEnabled(true);
        switch (result) {
            case ERROR_CREDENTIALS:
                showMessage(R.string.signin_wrong_credentials, true);
                break;
            case ERROR_CONNECTIVITY:
                showMessage(R.string.signin_no_network, true);
                break;
            default:
                showMessage(R.string.signin_try_again, true);
                break;
        }
    }

    private void showMessage(int text, boolean error) {
        messageView.setText(text);
        messageView.setTextColor(getResources().getColor(error ? R.color.fragment_error_red : R.color.text_lightgrey));
        messageView.setVisibility(View.VISIBLE);
    }

    public static void launch(Context c) {
        c.startActivity(createIntent(c, null, null));
    }

    public static void launch(Context c, String email) {
        c.startActivity(createIntent(c, email, null));
    }

    public static void launch(Context c, KickedOutCause cause) {
        c.startActivity(createIntent(c, null, cause));
    }

    public static void start(Context c, String email) {
        launch(c, email);
    }

    /**
     * The session is over: sign-in replaces the whole task, so Back cannot return to the screens
     * of the ended session.
     */
    public static void start(Context c, KickedOutCause cause) {
        Intent i = createIntent(c, null, cause);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    public static void kickOut(Context c, KickedOutCause cause) {
        start(c, cause);
    }

    public static void startKickedOut(Context c, KickedOutCause cause) {
        start(c, cause);
    }

    /**
     * A context that is not an activity (the application, a service) needs a new task to start
     * an activity from.
     */
    private static Intent createIntent(Context c, String email, KickedOutCause cause) {
        Intent i = new Intent(c, SignInActivity.class);
        if (email != null) {
            i.putExtra(EXTRA_EMAIL, email);
        }
        if (cause != null) {
            i.putExtra(EXTRA_KICKED_OUT_CAUSE, cause);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(c instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
