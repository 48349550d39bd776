package com.ixvafen.passwordbox.ui.pincode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.SPassHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.samsung.android.sdk.pass.SpassFingerprint;

import javax.inject.Inject;

/**
 * Activity that abstract the work of the Samsung Spass API. It prompt to the user to enter his
 * finger print on the fingerprint scanner then ask to the Samsung SDK the validation of this
 * fingerprint. An invalid fingerprint triggers a logout; a cancelled scan is retried after
 * toasting the user a failure message, and the third one triggers a logout too.
 */
public class FingerprintActivity extends PasswordBoxActivity implements SpassFingerprint.IdentifyListener {

    /**
     * True between onPause and onResume; a cancel reported in that window starts no retry.
     */
    private boolean           paused;

    /**
     * Counts only cancels that arrive while ready and not paused. It is never reset, so it adds up
     * across resumes of this instance.
     */
    private int               failureCount        = 0;
    /**
     * Set by onReady and cleared before each identify request, so a cancel before the scanner is
     * ready is ignored.
     */
    private boolean           fingerprintReady    = false;

    @Inject SharedPreferencesHelper preferences;
    @Inject SessionManager          sessionManager2;

    public static Intent createIntent(Context context) {
        return new Intent(context, FingerprintActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invisible);
        View spinner = findViewById(R.id.progress_bar);
        // The layout only hosts the prompt, so its spinner is hidden.
        spinner.setVisibility(View.GONE);
    }

    @Override public void onBackPressed() {
        // Let's act that the "back" button is the same has the "home" button. We don't handle this case.
        moveTaskToBack(true);
    }

    @Override protected void onResume() {
        super.onResume();
        paused = false;
        fingerprintReady = false;
        // Posting to the main looper runs the identify request after onResume has returned.
        new android.os.Handler(getMainLooper()).post(new Runnable() {
            @Override public void run() {
                SPassHelper.identifyFingerprint(FingerprintActivity.this, FingerprintActivity.this);
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override public void onStarted() {}

    /**
     * Codes other than the four listed are all treated as INVALID and end in a logout.
     */
    @Override public void onFinished(int result) {
        // status codes reported by SpassFingerprint
        if (result == 0 || result == 100) {
            handleResult(ValidationResult.VALID);
        } else if (result == 8 || result == 4) {
            handleResult(ValidationResult.CANCELED);
        } else {
            handleResult(ValidationResult.INVALID);
        }
    }

    @Override public void onReady() {
        fingerprintReady = true;
    }

    /**
     * Strips the action bar down to the title: no up button, custom view, icon or logo.
     *
     * @param menu is the menu that will display options menu, ourself
     * @return the super invocation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean r = super.onCreateOptionsMenu(menu);
        if (r) {
            getActionBar().setTitle(R.string.fingerprint_validation);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setCustomView(null);
            getActionBar().setIcon(0);
            getActionBar().setLogo(0);
        }
        return r;
    }

    /**
     * A CANCELED result while not ready or while paused does nothing; the next onResume starts a
     * fresh request.
     */
    private void handleResult(ValidationResult result) {
        if (result == ValidationResult.VALID) {
            preferences.updateLastUnlockTime();
            setResult(RESULT_OK);
            finish();
        } else if (result == ValidationResult.INVALID) {
            logout();
        } else if (fingerprintReady && !paused) {
            // Cancelled while the scanner was ready and visible: inform the user and relaunch the identification
            Toast.makeText(this, R.string.problem_fingerprint_recover, Toast.LENGTH_SHORT).show();
            // Let's consider also that if the fingerprint is not recognized yet we had a failure
            failureCount += 1;
            // Counted cancels 1 and 2 retry the scan; the third logs out.
            if (failureCount >= 3) {
                logout();
            } else {
                // Cleared so a cancel arriving before the new request's onReady is ignored.
                fingerprintReady = false;
                SPassHelper.identifyFingerprint(this, this);
            }
        }
    }

    /**
     * The pin and both unlock options are cleared before the session ends, so the next sign-in
     * starts with no lock set.
     */
    private void logout() {
        preferences.setPinCode("");
        preferences.setPinCodeEnabled(false);
        preferences.setFingerprintUnlock(false);
        finish();
        sessionManager2.logout();
        SignInActivity.startKickedOut(this, SignInActivity.KickedOutCause.SESSION_EXPIRED);
    }

    public enum ValidationResult {
        VALID, CANCELED, INVALID
    }
}
