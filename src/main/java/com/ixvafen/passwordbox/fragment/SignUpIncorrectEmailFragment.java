/*
 * Explains why a sign-up attempt failed and offers a way forward. The static factory accepts only
 * an email-exists or invalid-email result and stores the result name and the email as string
 * arguments. When the view is created, those arguments choose which message views are visible. A
 * click either hands the email to the sign-in screen and finishes the current activity, or clears
 * the back stack and starts a fresh sign-up form. Building the options menu clears the menu,
 * configures the action bar and posts a drawer-hide event.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;

import java.security.InvalidParameterException;

public class SignUpIncorrectEmailFragment extends PasswordBoxFragment implements View.OnClickListener {
    private View signUpButton;
    private View signInButton;
    private String email;

    /**
     * Rejects every result other than EMAIL_EXISTS and INVALID_EMAIL with
     * InvalidParameterException. The argument keys written here must match the keys read in
     * onViewCreated.
     */
    public static Fragment newInstance(Context context, RegisterUserEvent event) {
        if (event.result != RegisterUserEvent.Result.EMAIL_EXISTS && event.result != RegisterUserEvent.Result.INVALID_EMAIL) {
            throw new InvalidParameterException();
        }
        final Bundle args = new Bundle();
        args.putString("RegisterUserResult", event.result.name());
        args.putString("RegisterUserEmail", event.email);

        final SignUpIncorrectEmailFragment f = (SignUpIncorrectEmailFragment) Fragment.instantiate(context, SignUpIncorrectEmailFragment.class.getName(), args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragment = inflater.inflate(R.layout.fragment_signup_incorrect_option, container, false);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signUpButton = view.findViewById(R.id.sign_up_button);
        signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        // The enum name travels as a plain string, so it is compared by name rather than by enum
        // identity.
        final String result = getArguments().getString("RegisterUserResult");
        email = getArguments().getString("RegisterUserEmail");
        // Any result other than INVALID_EMAIL shows the already-registered text and the sign-in
        // question, and that includes a missing or empty argument. Only INVALID_EMAIL shows the
        // invalid-email text alone.
        if (TextUtils.isEmpty(result) || !RegisterUserEvent.Result.INVALID_EMAIL.name().equals(result)) {
            view.findViewById(R.id.invalid_email).setVisibility(View.GONE);
            view.findViewById(R.id.already_registered).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sign_in_question).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.invalid_email).setVisibility(View.VISIBLE);
            view.findViewById(R.id.already_registered).setVisibility(View.GONE);
            view.findViewById(R.id.sign_in_question).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // Passes the entered email to the sign-in screen, then finishes this activity so
                // it is no longer on the activity stack.
                SignInActivity.start(getActivity(), email);
                getActivity().finish();
                break;

            case R.id.sign_up_button:
                // The back stack is cleared before the new SignUpFragment is added, so Back does
                // not return to this error screen or to earlier sign-up steps.
                FragmentUtils.clearBackStack(v.getContext());
                FragmentUtils.addFragment(v.getContext(), SignUpFragment.newInstance(v.getContext()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by other fragments, so this screen shows no menu actions. Navigating
        // up is disabled on the action bar.
        menu.clear();
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.sign_up);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setLogo(R.drawable.ab_logo);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
    }
}
