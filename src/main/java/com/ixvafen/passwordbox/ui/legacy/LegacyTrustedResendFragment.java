/*
 * Shows one pending sharee's name and email, with buttons to resend the trust invitation or delete
 * its link. The sharee arrives as a Serializable under the "Contact" argument key and is read in
 * onCreate. The bridge is built in onCreateView, and both buttons pass the contact's link id to
 * it. Whatever status the bridge returns, the screen pops itself off the back stack. A nonzero
 * status also posts a MemberValidationEvent.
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
 * Resend Trusted Share Invite Fragment
 */
public class LegacyTrustedResendFragment extends PasswordBoxFragment {

    LegacyBridge bridge;
    private TextView nameView;
    private TextView emailView;
    private Button resendButton;
    private Button revokeButton;
    Sharee sharee;

    /**
     * The key "Contact" must match the one read in onCreate. Callers must pass a Sharee even
     * though the parameter is typed Serializable, because onCreate casts it back.
     */
    public static Fragment newInstance(Context context, Serializable sharee) {
        Bundle args = new Bundle();
        args.putSerializable("Contact", sharee);
        return instantiate(context, LegacyTrustedResendFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so this fragment has to be created through
        // newInstance. The sharee is read here so it exists before onViewCreated fills the text
        // views.
        sharee = (Sharee) getArguments().getSerializable("Contact");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_legacy_trusted_resend, container, false);
        // The bridge is built in onCreateView, which runs before onViewCreated wires the buttons
        // that use it and before onPause unregisters its callbacks.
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
        revokeButton = (Button) view.findViewById(R.id.button_delete);
        resendButton = (Button) view.findViewById(R.id.button_resend);
        emailView = (TextView) view.findViewById(R.id.sharee_email);
        nameView = (TextView) view.findViewById(R.id.sharee_name);

        // The sharee's contact must be non-null, because its name and email are read without
        // checks.
        nameView.setText(sharee.getContact().getName());
        emailView.setText(sharee.getContact().getEmail());

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PBLog.d();
                // Resend is addressed by the contact's link id. The handler below runs once the
                // bridge reports back, with a status and a message.
                bridge.resendInvitation(sharee.getContact().getLinkId(), new LegacyBridge.CallResultsHandler() {
                    @Override
                    public void handle(LegacyBridge.CallResults results) {
                        // Only a nonzero status triggers the MemberValidationEvent. The bus post
                        // is wrapped in a Runnable and handed to ThreadUtil.post2 rather than
                        // posted directly from the callback.
                        if (results.getStatus() != 0) {
                            ThreadUtil.post2(new Runnable() {
                                @Override
                                public void run() {
                                    bus.post(new MemberValidationEvent());
                                }
                            });
                        }
                        String.format("resend request returned %d, %s", results.getStatus(), results.getMessage());
                        PBLog.d();
                        // The back stack is popped for every status. The user returns to the list,
                        // whose onResume fetches contacts again.
                        FragmentUtils.popBackStack(getActivity());
                    }
                });
            }
        });

        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PBLog.d();
                // Deleting a pending invite uses the same deleteBequeathLink call and link id as
                // revoking a confirmed sharee on the revoke screen.
                bridge.deleteBequeathLink(sharee.getContact().getLinkId(), new LegacyBridge.CallResultsHandler() {
                    @Override
                    public void handle(LegacyBridge.CallResults results) {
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
                        // As with resend, the screen closes whatever status the bridge returned.
                        FragmentUtils.popBackStack(getActivity());
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The title and drawer handling match the list screen, so the action bar stays the same
        // across the whole trusted-people flow.
        getActivity().getActionBar().setTitle(R.string.trusted_people);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bridge callbacks registered by either button are released when this screen is
        // paused.
        bridge.unregisterCallbacks();
    }

}
