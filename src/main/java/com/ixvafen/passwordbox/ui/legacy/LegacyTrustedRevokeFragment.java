/*
 * Shows one confirmed sharee's name and email and lets the user revoke that trust link. The sharee
 * comes from the "Contact" argument written by newInstance and read in onCreate. onCreateView
 * inflates the layout and builds a LegacyBridge from the application. onViewCreated fills the text
 * views and wires the revoke button, which sends the contact's link id to deleteBequeathLink.
 * Whatever status returns, the screen pops itself, first posting a MemberValidationEvent when the
 * status is nonzero.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.LegacyBridge;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.io.Serializable;

/**
 * Revoke Trusted Share Invite Fragment
 */
public class LegacyTrustedRevokeFragment extends PasswordBoxFragment {

    LegacyBridge bridge;
    private TextView nameView;
    private TextView emailView;
    private Button revokeButton;
    Sharee sharee;

    /**
     * The argument is stored under "Contact", the same key onCreate reads. A Sharee is required
     * despite the Serializable parameter type.
     */
    public static Fragment newInstance(Context context, Serializable sharee) {
        Bundle args = new Bundle();
        args.putSerializable("Contact", sharee);
        return instantiate(context, LegacyTrustedRevokeFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so this fragment has to come from
        // newInstance.
        sharee = (Sharee) getArguments().getSerializable("Contact");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_legacy_trusted_revoke, container, false);
        // The type is checked before the cast, so a host application lacking
        // PasswordBoxApplicationSupport fails with a descriptive PasswordLibraryException.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        PasswordBoxApplicationSupport support = (PasswordBoxApplicationSupport) getActivity().getApplication();
        bridge = new LegacyBridge(support);

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        revokeButton = (Button) view.findViewById(R.id.button_revoke);
        emailView = (TextView) view.findViewById(R.id.sharee_email);
        nameView = (TextView) view.findViewById(R.id.sharee_name);

        // The contact is dereferenced without checks, so a Sharee with no contact would fail here.
        nameView.setText(sharee.getContact().getName());
        emailView.setText(sharee.getContact().getEmail());

        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PBLog.d();
                // Revocation is addressed by the contact's link id, and the handler runs once the
                // bridge answers with a status and a message.
                bridge.deleteBequeathLink(sharee.getContact().getLinkId(), new LegacyBridge.CallResultsHandler() {
                    @Override
                    public void handle(LegacyBridge.CallResults results) {
                        // A nonzero status adds a MemberValidationEvent, posted to the bus through
                        // ThreadUtil.post2. A zero status skips it.
                        if (results.getStatus() != 0) {
                            ThreadUtil.post2(new Runnable() {
                                @Override
                                public void run() {
                                    bus.post(new MemberValidationEvent());
                                }
                            });
                        }
                        String.format("revocation request returned %d, %s", results.getStatus(), results.getMessage());
                        PBLog.d();
                        // The screen closes for every result, and the list screen refetches
                        // contacts when it resumes.
                        FragmentUtils.popBackStack(getActivity());
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Reapplies the same title and hidden drawer used by the list screen, so the action bar
        // looks the same across the flow.
        getActivity().getActionBar().setTitle(R.string.trusted_people);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the bridge callbacks that the revoke button registered once the screen leaves
        // the foreground.
        bridge.unregisterCallbacks();
    }

}
