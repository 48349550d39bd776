package com.ixvafen.passwordbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvafen.autofiller.AutoFillerServiceHelper;
import com.ixvafen.passwordbox.api.SessionManager;

import javax.inject.Inject;

/**
 * Asks for the master password again before 1-Tap fills a protected account in the browser. The
 * account id comes in the extra "reprompt_asset_id". A right password tells the autofill service
 * that this account may be filled; cancelling tells it that it may not. A wrong password shows an
 * error and lets the user try again.
 */
public class RepromptMasterPasswordActivity extends PasswordBoxActivity implements View.OnClickListener {

    public static final String EXTRA_ASSET_ID = "reprompt_asset_id";

    @Inject SessionManager sessionManager;

    private EditText passwordInput;
    private TextView errorText;
    private long assetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprompt_master_password);
        assetId = getIntent().getLongExtra(EXTRA_ASSET_ID, 0L);
        passwordInput = (EditText) findViewById(R.id.reprompt_password_input);
        errorText = (TextView) findViewById(R.id.reprompt_error);
        findViewById(R.id.reprompt_confirm).setOnClickListener(this);
        findViewById(R.id.reprompt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reprompt_confirm) {
            if (sessionManager.checkPassword(passwordInput.getText().toString())) {
                AutoFillerServiceHelper.pushBrowserRepromptPwdEventValid(this, assetId);
                finish();
            } else {
                passwordInput.setText("");
                errorText.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.reprompt_cancel) {
            AutoFillerServiceHelper.pushBrowserRepromptPwdEventInvalid(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AutoFillerServiceHelper.pushBrowserRepromptPwdEventInvalid(this);
        super.onBackPressed();
    }
}
