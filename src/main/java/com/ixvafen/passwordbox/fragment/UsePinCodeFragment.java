/*
 * Lets the user pick a four-character PIN in a PincodeView and stores the choice in shared
 * preferences. The fragment registers itself as the view's listener, so each finished entry
 * arrives in onPincodeEntered. A valid PIN is saved and turns PIN lock on and fingerprint unlock
 * off, then the screen pops itself off the back stack. An invalid PIN clears the view, shows a
 * toast and turns PIN lock off. Leaving the screen while the view holds an invalid PIN also turns
 * PIN lock off, and the soft keyboard is forced open in onStart and hidden in onStop.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.pincode.PincodeView;
import com.ixvafen.toolbox.GeneralContextTools;

public class UsePinCodeFragment extends PasswordBoxFragment implements PincodeView.OnPincodeListener {

    //
    // PRIVATE FIELDS
    //

    private PincodeView pincodeView;
    private SharedPreferencesHelper preferences;

    private int titleResId = R.string.use_pincode;

    //
    // LifeCycle
    //

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, UsePinCodeFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because onPause and onPincodeEntered both write through it.
        preferences = new SharedPreferencesHelper(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_use_pin_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pincodeView = (PincodeView) view.findViewById(R.id.pincode_view);
        // Without this assignment the view has no one to report a finished PIN to.
        pincodeView.listener = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any digits left from an earlier visit so each start begins empty.
        pincodeView.reset();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onPause() {
        // Whatever the view holds when the screen pauses must pass isValidPin, or PIN lock is
        // switched off: for example, leaving after typing two digits turns it off.
        if (!isValidPin(pincodeView.getPin())) {
            preferences.setPinCodeEnabled(false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        GeneralContextTools.hideSoftKeyboard(getActivity());
        super.onStop();
    }

    //
    // PRIVATE METHODS
    //

    private static boolean isValidPin(String pin) {
        // Only length is checked: "1234" passes, while null, "" or "12345" fail.
        return pin != null && pin.length() == 4;
    }

    //
    // PUBLIC METHODS
    //

    @Override
    public final void onPincodeEntered(final String pin) {
        if (isValidPin(pin)) {
            preferences.setPinCodeEnabled(true);
            // PIN lock and fingerprint unlock are kept exclusive: saving a PIN always turns
            // fingerprint unlock off.
            preferences.setFingerprintUnlock(false);
            preferences.setPinCode(pin);
            FragmentUtils.popBackStack(getActivity());
        } else {
            pincodeView.reset();
            Toast.makeText(getActivity(), R.string.pincode_invalid, Toast.LENGTH_SHORT).show();
            // A failed entry turns PIN lock off rather than leaving any earlier setting in place.
            preferences.setPinCodeEnabled(false);
        }
    }

    //
    // OPTIONS MENU
    //

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setTitle(titleResId);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
