/*
 * Runs the fingerprint setup for unlocking. Once the view exists, it identifies an already
 * registered fingerprint or starts registration, with this fragment as the listener for both. When
 * registration finishes, the no-argument onFinished starts identification if a fingerprint is now
 * registered. The identify result in onFinished(int) decides the outcome: statuses 0 and 100
 * switch the stored settings from pin code to fingerprint unlock, and any other status shows a
 * failure toast. Every path then pops the back stack, and all callbacks share the context field
 * set in onViewCreated.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SPassHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.samsung.android.sdk.pass.SpassFingerprint;

import javax.inject.Inject;

public class FingerprintValidationFragment extends PasswordBoxFragment implements SpassFingerprint.IdentifyListener, SpassFingerprint.RegisterListener {
    private static final String logTag = FingerprintValidationFragment.class.getSimpleName();
    /**
     * Filled by the inject adapter before use; onFinished(int) writes the unlock settings through
     * it.
     */
    @Inject
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Host activity captured in onViewCreated; the callbacks reuse it for fingerprint calls and
     * back stack pops, so they depend on onViewCreated having run.
     */
    private Context context;

    /**
     * Creates the fragment by class name through Fragment.instantiate, passing no arguments.
     */
    public static Fragment newInstance(Context android) {
        Bundle args = new Bundle();
        return instantiate(android, FingerprintValidationFragment.class.getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fingerprint_setup, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Chooses the flow: with a registered fingerprint the user goes straight to
        // identification; otherwise registration runs first and the no-argument onFinished chains
        // into identification.
        if (SPassHelper.hasRegisteredFingerprint(context)) {
            SPassHelper.identifyFingerprint(context, this);
        } else {
            SPassHelper.registerFingerprint(context, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Posts a HIDE drawer event on the inherited bus while this screen is shown.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        //setup actionbar
        getActivity().getActionBar().setTitle(R.string.where_is_fingerprint_sensor);
        // Up navigation is enabled only when LocalContextTools.isNotRegular holds for the
        // activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onFinished(int status) {
        // Statuses 0 and 100 run the same steps. For example, status 0 turns fingerprint unlock
        // on, turns the pin code off, stores an empty pin code and leaves the screen.
        switch (status) {
            case 0:
                sharedPreferencesHelper.setFingerprintUnlock(true);
                sharedPreferencesHelper.setPinCodeEnabled(false);
                sharedPreferencesHelper.setPinCode("");
                FragmentUtils.popBackStack(context);
                break;

            case 100:
                sharedPreferencesHelper.setFingerprintUnlock(true);
                sharedPreferencesHelper.setPinCodeEnabled(false);
                sharedPreferencesHelper.setPinCode("");
                FragmentUtils.popBackStack(context);

                break;

            // Any other status shows the recognition-failed toast and still pops the back stack,
            // so no result leaves the user on this screen.
            default:
                Toast.makeText(getActivity(), R.string.fingerprint_recognition_failed, Toast.LENGTH_LONG).show();
                FragmentUtils.popBackStack(context);
                break;
        }

    }

    /**
     * Changes no state; the flow is driven only by the two onFinished callbacks.
     */
    @Override
    public void onReady() {
        PBLog.g();
    }

    @Override
    public void onStarted() {
        PBLog.g();
    }

    /**
     * Registration callback: identification starts only if the check now finds a registered
     * fingerprint; otherwise nothing further happens.
     */
    @Override
    public void onFinished() {
        if (SPassHelper.hasRegisteredFingerprint(context)) {
            SPassHelper.identifyFingerprint(context, this);
        }
    }
}
