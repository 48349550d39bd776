/*
 * Hosts the password generator screen by inflating a layout that holds a PasswordGeneratorView. It
 * hands that view the inherited preferences helper and an analytics label, and wires a settings
 * button that opens PasswordGeneratorPrefActivity. When the options menu is built, it configures
 * the action bar. Unless isNotRegular holds, it also posts a drawer lock or unlock event on the
 * bus, chosen by the "root" argument that newInstance sets. Each resume reports a screen view to
 * analytics.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.fragment.BackButtonGuardRail;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

public class PasswordGeneratorFragment extends PasswordBoxFragment implements BackButtonGuardRail {
    /**
     * Instantiate this Fragment
     * @param context a Context instance to instantiate this fragment
     * @return a Fragment
     */
    public static Fragment newInstance(Context context) {
        Bundle args = new Bundle();
        // A true "root" marks the generator as a top-level screen, and onCreateOptionsMenu turns
        // it into a drawer UNLOCK event.
        args.putBoolean("root", true);
        return instantiate(context, PasswordGeneratorFragment.class.getName(), args);
    }

    private PasswordGeneratorView generatorView;

    private LinearLayout settingsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        generatorView = (PasswordGeneratorView) view.findViewById(R.id.generator_view);
        // Sent as view_context with the view's generate and copy signals; it must be set here
        // because the view's initView resets it to an empty string.
        generatorView.analyticsContext = "passwords_generator";
        // While prefs is null the view's generator returns an empty password, so this assignment
        // is what enables real passwords.
        generatorView.prefs = preferencesHelper;

        settingsButton = (LinearLayout) view.findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen edits the length and character-class preferences that the
                // view reads again on every generation.
                Intent intent = new Intent(getActivity(), PasswordGeneratorPrefActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.password_gen, menu);

        ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setTitle(R.string.action_generator);
        // In the isNotRegular case the up arrow and any custom view are cleared, leaving only the
        // plain title and home icon.
        if (LocalContextTools.isNotRegular(getActivity())) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowHomeEnabled(true);
            ab.setCustomView(null);
        }

        if (!LocalContextTools.isNotRegular(getActivity())) {
            Bundle args = getArguments();
            // The false default means a fragment created without the flag posts LOCK rather than
            // UNLOCK.
            if (args.getBoolean("root", false)) {
                bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.UNLOCK));
            } else {
                bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.LOCK));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view_context value matches the analyticsContext given to the view, so screen views
        // and generator actions share one label.
        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen",
                new Props("view_context", "passwords_generator"));
    }
}
