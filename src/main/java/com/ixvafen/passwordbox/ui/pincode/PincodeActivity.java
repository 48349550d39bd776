/*
 * Gates the app behind a pin. The PincodeView reports each complete entry through
 * onPincodeEntered, which compares it with the stored pin. A match finishes with RESULT_OK, and a
 * miss is counted. The entered text and the miss count are saved with the instance state and
 * written back after onStart's reset, so recreation keeps both. The soft keyboard is forced
 * visible on create and restore and hidden on pause.
 */
package com.ixvafen.passwordbox.ui.pincode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Activity that abstract the work on the Pincode {@link PincodeView}. This activity is responsible
 * to load the pincode set in the shared preferences and compare it to the text that will be
 * set by the user by the pincode view. After three failures the session is logged out and
 * {@link SignInActivity} is shown.
 */
public class PincodeActivity extends PasswordBoxActivity implements PincodeView.OnPincodeListener {

    /**
     * Random for each instance, so onStop removes only the bridge callbacks kept under this
     * activity's tag and not those of another PincodeActivity instance.
     */
    private final String        instanceTag  = "PincodeActivity-" + UUID.randomUUID().toString();

    private TextView            errorView;
    private PincodeView         pincodeView;
    private ViewGroup           rootView;

    /**
     * Counts wrong entries. It is written to saved state along with the typed pin.
     */
    private int                 failureCount = 0;

    @Inject SharedPreferencesHelper preferences;
    @Inject JavascriptBridgeImpl    javascriptBridge;
    @Inject SessionManager          sessionManager3;

    public static Intent createIntent(Context context) {
        return new Intent(context, PincodeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_view);
        errorView = (TextView) findViewById(R.id.pincode_error);
        pincodeView = (PincodeView) findViewById(R.id.pincode);
        pincodeView.listener = this;
        rootView = (ViewGroup) findViewById(R.id.pincode_root);
        // Taps anywhere on the root are forwarded to the pin view's click handling.
        rootView.setOnClickListener(pincodeView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs before onRestoreInstanceState, so a pin restored there is not wiped by this
        // reset.
        pincodeView.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        //hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a focused view gives a window token to hide the keyboard from. With no focus,
        // nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        javascriptBridge.removeCallbacksForParent(instanceTag);
        super.onStop();
    }

    @Override public void onBackPressed() {
        // Let's act that the "back" button is the same has the "home" button. We don't handle this case.
        moveTaskToBack(true);
    }

    @Override
    public final void onPincodeEntered(String result) {
        // The comparison ignores case, so entries that differ from the stored pin only in letter
        // case match. An entry of 1234 against a stored 1234 records the unlock time and finishes
        // with RESULT_OK.
        if (result.equalsIgnoreCase(preferences.getPinCode())) {
            preferences.updateLastUnlockTime();
            setResult(RESULT_OK);
            PincodeActivity.this.finish();
        } else {
            errorView.setTextColor(Color.RED);
            errorView.setText(R.string.pin_wrong);
            // clear the entered digits
            pincodeView.dotOne.setImageResource(R.drawable.pin_dot_empty);
            pincodeView.dotTwo.setImageResource(R.drawable.pin_dot_empty);
            pincodeView.dotThree.setImageResource(R.drawable.pin_dot_empty);
            pincodeView.dotFour.setImageResource(R.drawable.pin_dot_empty);
            pincodeView.pinField.setText("");
            failureCount += 1;
            // The count starts at 0, so the first and second misses reset the view for another
            // try. The third miss logs the session out and opens the sign-in screen as kicked out.
            if (failureCount >= 3) {
                sessionManager3.logout();
                SignInActivity.startKickedOut(PincodeActivity.this, SignInActivity.KickedOutCause.SESSION_EXPIRED);
            } else {
                pincodeView.reset();
            }
        }
    }

    private static final String PIN_CODE_VIEW_TEXT = "PIN_CODE_VIEW_TEXT";
    private static final String FAILURE_COUNT = "FAILURE_COUNT";
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString(PIN_CODE_VIEW_TEXT, pincodeView.getPin());
        outState.putInt(FAILURE_COUNT, failureCount);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String pin = savedInstanceState.getString(PIN_CODE_VIEW_TEXT);
        // Falls back to the current count when the key is absent.
        failureCount = savedInstanceState.getInt(FAILURE_COUNT, failureCount);
        // The watcher is detached while the saved text is written into the field and mirrored into
        // the view, then reattached, so the restore itself bypasses it.
        pincodeView.removeWatcher();
        pincodeView.pinField.setText(pin);
        pincodeView.setPin(pincodeView.pinField.getText());
        pincodeView.addWatcher();
        pincodeView.focusPinField();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
