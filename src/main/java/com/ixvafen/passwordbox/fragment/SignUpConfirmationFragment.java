/*
 * Runs the second sign-up step: the user retypes the password chosen earlier, and an accepted
 * attempt starts a background registration. onViewCreated copies the name, email and password from
 * the fragment arguments into fields. attemptSignUp checks that the retyped password matches and
 * that the last reported connectivity is online, then starts RegistrationTask, which checks the
 * email and, if it is unused, posts a sign-up call along with the analytics cohort data. Results
 * come back as bus events: RegisterUserEvent updates the status text or resets the in-progress
 * flag, and an ACTIVE SessionState opens MainActivity. The signUpInProgress flag blocks repeat
 * attempts and is kept across state saves.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.AppsFlyerImpl;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.SessionManager$SignUp;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.proxy.ConnectivityState;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.JsonHelper;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpConfirmationFragment extends PasswordBoxFragment implements View.OnClickListener {

    ///////////////////////////////////////////////////////////////////////////////
    // Members
    private static final String TAG = SignUpConfirmationFragment.class.getSimpleName();

    /**
     * Filled from the arguments in onViewCreated and read by RegistrationTask off the UI thread.
     */
    String fullName;
    String email;
    String password;
    private LinearLayout progressLayout;
    private View confirmButton;
    private EditText passwordInput;
    /**
     * True from an accepted attempt until a non-success RegisterUserEvent or the ACTIVE redirect;
     * while true, attemptSignUp does nothing.
     */
    private boolean signUpInProgress;
    /**
     * Set only by handleConnectivityState; attemptSignUp reads its connected flag.
     */
    private ConnectivityState connectivityState;

    @Inject
    SessionManager sessionManager;

    @Inject
    AnalyticsToolbox analyticsToolbox;

    /**
     * Package-visible because the delayed runnables in RegistrationTask and
     * handleRegisterUserEvent write progress messages into it.
     */
    TextView statusText;

    ///////////////////////////////////////////////////////////////////////////////
    // Inner Classes

    class RegistrationTask extends AsyncTask<Void, Void, Void> {
        final SignUpConfirmationFragment fragment;
        /**
         * Stays OTHER until checkEmailStatus returns. Every status other than UNUSED posts an event
         * from onPostExecute.
         */
        UserManagementService.EmailStatus emailStatus = UserManagementService.EmailStatus.OTHER;
        private final Context context;

        /**
         * The fragment reference gives the task access to the bus, the session manager and the
         * entered details, and the context is used to build the analytics properties.
         */
        public RegistrationTask(SignUpConfirmationFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return registerUser();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Turns the email status into a RegisterUserEvent. UNUSED posts nothing here because
            // that path has already handed the sign-up to the session manager. If the cohort
            // conversion failed, registerUser has already posted FAILED, and the status is still
            // UNUSED, so no second event follows.
            if (emailStatus == UserManagementService.EmailStatus.ALREADY_USED) {
                fragment.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.EMAIL_EXISTS, fragment.email));
            } else if (emailStatus == UserManagementService.EmailStatus.INVALID) {
                fragment.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.INVALID_EMAIL, fragment.email));
            } else if (emailStatus != UserManagementService.EmailStatus.UNUSED) {
                fragment.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.FAILED, fragment.email));
            }
            super.onPostExecute(aVoid);
        }

        private Void registerUser() {
            // Blocking call, which is why it runs in doInBackground; it checks the email exactly
            // as entered, before normalisation.
            emailStatus = fragment.sessionManager.checkEmailStatus(fragment.email);

            if (emailStatus == UserManagementService.EmailStatus.UNUSED) {
                // Build the cohort JSONObject
                JSONObject deviceProperties = AnalyticsToolbox.buildDeviceProperties(context);
                JSONObject referralProperties = AppsFlyerImpl.getReferralObject(context);
                Map<String, String> cohortMap = new HashMap<String, String>();
                try {
                    cohortMap.putAll(JsonHelper.toMap(deviceProperties));
                    // putAll runs in order, so on a duplicate key the referral value replaces the
                    // device value, and a distinct_id added below replaces both.
                    cohortMap.putAll(JsonHelper.toMap(referralProperties));

                    // Only a device that has logged in before gets a new random distinct_id, one
                    // per registration; otherwise the cohort keeps whatever distinct_id the two
                    // property sets supplied, if any.
                    if (fragment.sessionManager.hasLoggedInOnce()) {
                        String uniqueDistinctId = UUID.randomUUID().toString();
                        cohortMap.put("distinct_id", uniqueDistinctId);
                    }
                } catch (JSONException e) {
                    BugSenseHandler.sendExceptionMessage("PBOX", "RegistrationTask ERROR. CRITICAL. Failed to convert Cohort.", e);
                    fragment.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.FAILED, fragment.email));
                    // Stops before any sign-up call, so the user can retry once the FAILED event
                    // clears the in-progress flag.
                    return null;
                }

                // Register the user on the main thread
                SessionManager manager = fragment.sessionManager;
                String normalizedEmail = fragment.email != null ? fragment.email.trim().toLowerCase() : "";
                // The start time is handed to the sign-up call along with the user details.
                long time = System.currentTimeMillis();
                ThreadUtil.post(
                        new SessionManager$SignUp(manager, fragment.fullName, normalizedEmail, fragment.password, cohortMap, time));
                String.format("rxRegisterUser() took %s seconds to launch the call.", (System.currentTimeMillis() - time) / 1000d);
                PBLog.d();

                // Progress messages are scheduled 2 and 6 seconds after the call is posted, and a
                // null check skips them if the status view was never bound.
                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        if (statusText != null) {
                            statusText.setText(R.string.signing_up_verifying_your_info);
                        }
                    }
                }, 2000);

                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        if (statusText != null) {
                            statusText.setText(R.string.signing_up_most_important_step);
                        }
                    }
                }, 6000);

            }

            return null;
        }

    }

    ///////////////////////////////////////////////////////////////////////////////
    // Constructors
    public SignUpConfirmationFragment() {
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Static Methods
    public static Fragment newInstance(Context context, String fullName, String email, String password) {
        // These keys must match the ones read back in onViewCreated.
        Bundle args = new Bundle();
        args.putString("full_name", fullName);
        args.putString("email", email);
        args.putString("password", password);
        return instantiate(context, SignUpConfirmationFragment.class.getName(), args);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // View life cycle
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_signup_confirm, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmButton = view.findViewById(R.id.button_signup);

        progressLayout = (LinearLayout) view.findViewById(R.id.progress_container);

        statusText = (TextView) view.findViewById(R.id.status_text);

        passwordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
        String fullName = getArguments().getString("full_name");
        String email = getArguments().getString("email");
        String password = getArguments().getString("password");

        // Stored in fields because the background task reads them from the fragment, not from the
        // arguments.
        this.fullName = fullName;
        this.email = email;
        this.password = password;

        passwordInput.setTypeface(Typeface.DEFAULT);

        confirmButton.setOnClickListener(this);

        // Restores the flag that onSaveInstanceState wrote under "can_sign_up", so a recreated
        // fragment still ignores new attempts while a registration runs. It is false on a first
        // creation.
        signUpInProgress = savedInstanceState == null ? false : savedInstanceState.getBoolean("can_sign_up", false);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsToolbox.sendSignal(getActivity(), "Viewed confirm password page", (JSONObject) null);

        // Runs on every start, so the confirmation must be retyped after returning to this screen.
        passwordInput.setText("");
        passwordInput.requestFocus();
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // IME_NULL covers the hardware Enter key. Returning false lets the default editor
                // handling carry on.
                if (actionId == EditorInfo.IME_NULL) {
                    attemptSignUp(v.getContext());
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_signup) {
            attemptSignUp(v.getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress layout is only ever shown here, not hidden, so a fragment recreated
        // mid-registration shows the progress view again.
        if (signUpInProgress) {
            // Show the progress so we can show our state
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void attemptSignUp(Context context){
        PBLog.trace();

        // Stops double submission, from taps or Enter, while a task is already running.
        if (signUpInProgress) {
            return;
        }

        String confirmPasswordText = passwordInput.getText().toString();

        // check that the passwords match and that the device is online
        if (!confirmPasswordText.equals(password)) {
            AlertMessage.showMessage(context, getString(R.string.signing_up_mismatching_passwords));

        } else if (!connectivityState.connected) {
            AlertMessage.showMessage(context, getString(R.string.no_network));

        } else {
            // Set before the task starts, so the guard above takes effect at once, and
            // handleSessionState depends on it to redirect.
            signUpInProgress = true;

            progressLayout.setVisibility(View.VISIBLE);

            // Dismiss the keyboard
            GeneralContextTools.hideKeyboard(context);

            statusText.setText(R.string.signing_up_sending_your_info);

            // A new task is made for each attempt because an AsyncTask can only be executed once.
            RegistrationTask task = new RegistrationTask(SignUpConfirmationFragment.this, context);
            task.execute();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Menu Methods
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops all items so this step shows only its title.
        menu.clear();
        getActivity().getActionBar().setTitle(R.string.signing_up_confirm_password);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Otto Bus
    @Subscribe
    public void handleConnectivityState(ConnectivityState connectivityState){
        this.connectivityState = connectivityState;
    }

    @Subscribe
    public void handleSessionState(SessionState state) {
        new StringBuilder("handleSessionState state=").append(state);
        PBLog.d();
        switch (state) {
            case ACTIVE:
                new StringBuilder("Redirecting to MainActivity if signUpInProgress = true (").append(signUpInProgress).append(")");
                PBLog.d();
                // Redirects only if this fragment started a sign-up, so an ACTIVE state from any
                // other cause does nothing here. The flag is cleared after finishing the activity.
                if (signUpInProgress) {
                    MainActivity.launch(getActivity(), MainActivity.LaunchMode.LOGIN_MODE);
                    getActivity().finish();
                    signUpInProgress = false;
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void handleRegisterUserEvent(RegisterUserEvent event) {
        switch (event.result) {
            // FAILED shows an error and hides the progress, then falls through to clear the flag
            // like the email cases, so the user can try again.
            case FAILED:
                Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_LONG).show();
                progressLayout.setVisibility(View.GONE);
            case EMAIL_EXISTS:
            case INVALID_EMAIL:
            default:
                signUpInProgress = false;
                break;
            // SUCCESS keeps the flag set so the later ACTIVE session state still triggers the
            // redirect.
            case SUCCESS:
                ThreadUtil.post(new Runnable() {
                    public void run() {
                        if (statusText != null) {
                            statusText.setText(R.string.signing_up_almost_done);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated.
        outState.putBoolean("can_sign_up", signUpInProgress);
        super.onSaveInstanceState(outState);
    }
}
