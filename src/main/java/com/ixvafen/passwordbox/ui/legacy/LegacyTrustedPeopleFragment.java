/*
 * Shows the legacy list of trusted people and sends each tap to a follow-up screen. onCreate
 * builds a LegacyBridge from the application, which must implement PasswordBoxApplicationSupport.
 * onViewCreated wires the list and the invite button. Each onResume asks the bridge for contacts
 * and fills the list through a Handler, and onPause unregisters the bridge callbacks. Tapping a
 * confirmed sharee opens the revoke screen, tapping an unconfirmed one opens the resend screen,
 * and the invite button opens the invite screen.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.LegacyBridge;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.sharepassword.ShareeAdapter;

import java.util.ArrayList;

public class LegacyTrustedPeopleFragment extends PasswordBoxFragment {

    private LegacyBridge bridge;
    Handler handler;
    ListView shareeList;
    private Button inviteButton;

    /**
     * Fragment.instantiate is called with no arguments bundle, because this screen reads nothing
     * from its arguments.
     */
    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, LegacyTrustedPeopleFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is checked before the cast, so a host application without the support interface
        // fails with a descriptive PasswordLibraryException instead of a ClassCastException.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        PasswordBoxApplicationSupport support = (PasswordBoxApplicationSupport) getActivity().getApplication();
        bridge = new LegacyBridge(support);
        // A no-argument Handler binds to the looper of the thread that creates it. onCreate runs
        // on the main thread, so runnables posted here run on the UI thread.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_legacy_trusted_people, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteButton = (Button) view.findViewById(R.id.button_invite);
        shareeList = (ListView) view.findViewById(R.id.trusted_list);
        shareeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PBLog.trace();
                // The item is cast straight to Sharee. This relies on the ShareeAdapter set in
                // onResume holding only Sharee items.
                Sharee sharee = (Sharee) parent.getAdapter().getItem(position);
                // The sharee's confirmed flag picks the screen: confirmed opens revoke, and
                // pending opens resend. Both screens receive the same Sharee as their argument.
                if (sharee.isConfirmed()) {
                    FragmentUtils.addFragment(getActivity(), LegacyTrustedRevokeFragment.newInstance(getActivity(), sharee));
                } else {
                    FragmentUtils.addFragment(getActivity(), LegacyTrustedResendFragment.newInstance(getActivity(), sharee));
                }
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PBLog.trace();
                FragmentUtils.addFragment(getActivity(),
                        LegacyTrustedInviteFragment.newInstance(getActivity()));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        getActivity().getActionBar().setTitle(R.string.trusted_people);
        // The title and the hidden drawer are reapplied each time the options menu is built, not
        // only once at creation.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        // The Up arrow is turned on only when LocalContextTools.isNotRegular reports true for the
        // activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs in onResume, so the list reloads every time this screen comes back to the
        // front, including after a revoke or resend screen pops itself.
        bridge.fetchContacts(new LegacyBridge.ContactCallResultsHandler() {
            @Override
            public void handle(final LegacyBridge.ContactCallResults results) {
                // The bridge callback is not assumed to run on the UI thread. Posting through the
                // handler moves the adapter swap onto the thread that created the fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PBLog.d();
                        ArrayList<Sharee> sharees = LegacyBridge.prepareTrustedList(results);
                        // A new adapter is built from the fetched results on every resume and
                        // replaces the previous list contents.
                        shareeList.setAdapter(new ShareeAdapter(getActivity(), sharees));
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the fetch started in onResume, so bridge callbacks are released each
        // time the screen leaves the foreground.
        bridge.unregisterCallbacks();
    }

}
