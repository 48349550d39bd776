/*
 * Shows the first sign-up form with name, email and password fields, each checked by its own
 * validator. A submit from the button or the keyboard posts a ConfirmPasswordEvent with the three
 * values, but only if the last connectivity event said the device was online and every field is
 * valid. Arguments can prefill the name and email and control whether the keyboard opens on start
 * and whether the fields are cleared once. The screen also links to the terms page and to the
 * sign-in screen, and the options menu changes with orientation.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.proxy.ConnectivityState;
import com.ixvafen.passwordbox.otto.event.ConfirmPasswordEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.ValidatableEditText;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;

import org.json.JSONObject;

public class SignUpFragment extends PasswordBoxFragment implements View.OnClickListener {
    ///////////////////////////////////////////////////////////////////////////////
    // Members

    ValidatableEditText nameField, emailField, passwordField;
    Button signUpButton;
    private TextView termsLink;
    private boolean clearOnStart;
    private String prefilledName;
    private String prefilledEmail;
    /**
     * Set only by handleConnectivityState; attemptSignUp reads it to choose between validating and
     * showing the offline toast.
     */
    private ConnectivityState connectivityState;

    ///////////////////////////////////////////////////////////////////////////////
    // Constructors
    public SignUpFragment() {

    }

    ///////////////////////////////////////////////////////////////////////////////
    // Static Methods
    public static Fragment newInstance(Context context){
        Bundle args = new Bundle();
        // Both factory methods store false for both flags, so instances they create neither open
        // the keyboard on start nor clear the fields.
        args.putBoolean("openKeyboard", false);
        args.putBoolean("clearOnStart", false);
        return instantiate(context, SignUpFragment.class.getName(), args);
    }

    public static Fragment newInstanceWithDetails(Context context, String userName, String userEmail) {
        Bundle args = new Bundle();
        args.putBoolean("openKeyboard", false);
        args.putBoolean("clearOnStart", false);
        args.putString("userEmail",userEmail);
        args.putString("userName",userName);
        return instantiate(context,SignUpFragment.class.getName(),args);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // View life cycle
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Prefills only when both the email and the name are present. A value that is blank after
        // trimming, such as "  ", becomes null, so its field is left empty.
        if(getArguments() != null && getArguments().getString("userEmail") != null && getArguments().getString("userName") != null){
            this.prefilledName = getArguments().getString("userName");
            this.prefilledEmail = getArguments().getString("userEmail");
            if(prefilledName.trim().equals(""))
                prefilledName = null;
            if(prefilledEmail.trim().equals(""))
                prefilledEmail = null;
        }

        final View view = inflater.inflate(R.layout.fragment_signup,container,false);
        return view;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signUpButton = (Button)view.findViewById(R.id.button_signup);
        termsLink = (TextView)view.findViewById(R.id.terms_of_use_link);
        passwordField = (ValidatableEditText)view.findViewById(R.id.password_column);
        emailField = (ValidatableEditText)view.findViewById(R.id.email_column);
        nameField = (ValidatableEditText)view.findViewById(R.id.name_column);

        nameField.setValidator(new ValidatableEditText.Validator() {
            @Override
            public boolean validate(String value) {
                // Names shorter than 3 characters fail, so "Al" is rejected and "Ali" passes.
                if (value.length() >= 3) {
                    return true;
                }
                return false;
            }
        });
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Sets the length hint as the name field's error message ahead of any validation.
        nameField.setError(getString(R.string.greater_than_difficulty_rating, 3));

        emailField.setValidator(new ValidatableEditText.Validator() {
            @Override
            public boolean validate(String value) {
                // matches() needs the whole string to fit the pattern, not just part of it.
                final Matcher matcher = Constants.EMAIL_PATTERN.matcher(value);
                return matcher.matches();
            }
        });
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final Button button = (Button)view.findViewById(R.id.button_signin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked because the fragment may no longer be attached when the click arrives.
                if(getActivity() != null) {
                    SignInActivity.launch(getActivity());
                    getActivity().finish();
                }
            }
        });

        passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setTextAlignment exists only from API 17 onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            passwordField.editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Submits for the IME Go action or Enter (IME_NULL), but only while the sign-up
                // button is enabled.
                if ((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) && signUpButton.isEnabled()) {
                    attemptSignUp();
                }
                return false;
            }
        });

        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setValidator(new ValidatableEditText.Validator() {
            @Override
            public boolean validate(String value) {
                // Under 6 characters sets the length error and reaches the final return false.
                // Otherwise the password fails if, after trimming and lower-casing, it equals the
                // name or the email; with the name "Alice1", the password " alice1" is rejected.
                if (value.length() < 6) {
                    passwordField.setError(getString(R.string.greater_than_difficulty_rating, 6));
                } else {
                    if (value.trim().toLowerCase().equals(nameField.getText().trim().toLowerCase()) || value.trim().toLowerCase().equals(emailField.getText().trim().toLowerCase())) {
                        passwordField.setError(getString(R.string.userinfo_matches_password));
                        return false;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });

        // Null-checked because the layout might not include the terms link.
        if (termsLink != null) {
            final Spanned text = Html.fromHtml(getString(R.string.terms_of_use_link));
            termsLink.setText(text);
            termsLink.setOnClickListener(this);
        }
        signUpButton.setOnClickListener(this);

        // When nothing was prefilled these are null, which leaves the fields empty.
        emailField.setText(prefilledEmail);
        nameField.setText(prefilledName);

        if (getArguments() != null) {
            clearOnStart = getArguments().getBoolean("clearOnStart", false);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Focuses the name field and opens the keyboard unless the arguments explicitly set
        // openKeyboard to false; if the key is missing it defaults to true.
        if((!(getArguments() != null && !getArguments().getBoolean("openKeyboard",true)))){
            if(nameField.getVisibility() == View.VISIBLE) {
                nameField.requestFocus();
                GeneralContextTools.showKeyboard(nameField);
            }
        }
        // If both the name and email fields are hidden, only the password is left to enter, so it
        // is cleared and given the keyboard.
        if(nameField.getVisibility() == View.GONE && emailField.getVisibility() == View.GONE){
            passwordField.clear();
            GeneralContextTools.showKeyboard(passwordField.editText);
        }

        // Reset first, so the fields are cleared only on the first start after creation.
        if (clearOnStart) {
            clearOnStart = false;
            passwordField.setText("");
            emailField.setText("");
            nameField.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume; the password editor action will submit only while the button
        // is enabled.
        signUpButton.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.terms_of_use_link) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app.example/terms"));
            // startActivity throws if no app can open the link; the error is logged and the screen
            // stays as it is.
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
                PBLog.logException();
            }
        } else if (id == R.id.button_signup) {
            attemptSignUp();
        }
    }

    final void attemptSignUp() {
        PBLog.trace();
        // The analytics signal is sent on every attempt, even when the device is offline or a
        // field is invalid.
        AnalyticsToolbox.sendSignal(getActivity(), "Clicked to create account", (JSONObject) null);
        if (connectivityState.connected) {
            // All three validators run, rather than stopping at the first failure, so every
            // invalid field shows its error at once.
            nameField.validate();
            emailField.validate();
            passwordField.validate();

            if (nameField.isValid() && emailField.isValid() && passwordField.isValid()) {
                bus.post(new ConfirmPasswordEvent(nameField.getText(), emailField.getText(), passwordField.getText()));
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), R.string.no_network_sign_up, Toast.LENGTH_LONG);
            // Shown at the top of the screen, away from the on-screen keyboard near the bottom.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Menu Methods
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Landscape shows the information menu; portrait clears all items. The title is set in
        // both cases.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getMenuInflater().inflate(R.menu.information, menu);
        } else {
            menu.clear();
        }
        getActivity().getActionBar().setTitle(R.string.main_signup);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Otto Bus
    @Subscribe
    public void handleConnectivityState(ConnectivityState connectivityState){
        this.connectivityState = connectivityState;
    }
}
