/*
 * Shows the invitations the user has sent. Once its view exists, it asks the injected
 * ReferralBridge for referrals and shows a progress bar. When onGetReferrals delivers the list, it
 * hides the bar and fills a ListView with a header, one ReferralAdapter row per referral, and a
 * footer with totals and a close button. The fragment is also the adapter's resend listener,
 * passing each row's link id back to the bridge, and it drops bridge callbacks when its view is
 * destroyed.
 */
package com.ixvafen.passwordbox.ui.invitations;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.ReferralBridge;
import com.ixvafen.passwordbox.api.jsbridge.ReferralBridge$GetReferralsListener;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.Referral;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;

import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("UnusedDeclaration")
public class ManageInvitationsFragment
        extends PasswordBoxFragment
        implements View.OnClickListener,
                   ReferralBridge$GetReferralsListener,
                   ReferralAdapter$OnResendClickListener {
    private ProgressBar progressBar;
    private ListView listView;

    @Inject
    ReferralBridge referralBridge;

    public ManageInvitationsFragment() {}

    /**
     * Built through Fragment.instantiate, so the class needs the public no-argument constructor;
     * no arguments bundle is set.
     */
    public static Fragment newInstance(Context context) {
        Fragment fragment = instantiate(context, ManageInvitationsFragment.class.getName());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_invitations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        listView = (ListView) view.findViewById(R.id.referrals);

        // Throws PasswordLibraryException when the host application does not implement
        // PasswordBoxApplicationSupport, before any referral request is made.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        getActivity().getApplication();

        // referralBridge must already be injected here; its result comes back through
        // onGetReferrals.
        referralBridge.getReferrals(this);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending bridge callbacks so a result arriving after this point does not reach
        // views that are gone.
        referralBridge.unregisterCallbacks();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the footer's close button is wired to this listener; other ids fall through with no
        // effect.
        switch (id) {
            case R.id.referred_back:
                FragmentUtils.popBackStack(getActivity());
                break;
        }
    }

    @Override
    public void onGetReferrals(List<Referral> referrals) {
        progressBar.setVisibility(View.GONE);

        ReferralAdapter adapter = new ReferralAdapter(getActivity(), referrals);

        // list header
        ListView lv = listView;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View listHeader = inflater.inflate(R.layout.manage_invitations_item_header, null, false);
        TextView headerTitle = (TextView) listHeader.findViewById(R.id.header_title);
        // An empty list puts the empty message in the header instead of the normal heading.
        headerTitle.setText(referrals.isEmpty() ? R.string.message_referrals_empty : R.string.manage_invitations_header);

        // Header and footer are added before setAdapter is called; false keeps them from being
        // selectable.
        lv.addHeaderView(listHeader, null, false);

        // list footer
        lv = listView;
        inflater = LayoutInflater.from(getActivity());
        View listFooter = inflater.inflate(R.layout.manage_invitations_item_footer, null, false);

        // count accepted
        int numAccepted = 0;
        // Counts referrals in the accepted state, e.g. accepted, pending, accepted gives 2.
        for (Referral referral : referrals) {
            numAccepted +=
                    referral.getInvitationState() == Referral.InvitationState.STATE_ACCEPTED
                            ? 1
                            : 0;
        }

        TextView titleView = (TextView) listFooter.findViewById(R.id.title);
        TextView messageView = (TextView) listFooter.findViewById(R.id.message);
        // Both strings are formatted with a count and parsed as HTML so their markup is rendered;
        // e.g. three referrals with two accepted pass 3 and 2.
        titleView.setText(Html.fromHtml(getString(R.string.message_referred_info, referrals.size())));
        messageView.setText(Html.fromHtml(getString(R.string.message_referred_accepted, numAccepted)));

        Button closeButton = (Button) listFooter.findViewById(R.id.referred_back);
        closeButton.setOnClickListener(this);

        lv.addFooterView(listFooter, null, false);

        listView.setAdapter(adapter);
        // The listener is set after setAdapter; a resend click before this point is dropped by the
        // null check in the row's click listener.
        adapter.listener = this;
    }

    @Override
    final public void onResendClick(int linkID) {
        // Each click creates a new result listener bound to this fragment.
        referralBridge.resendReferralLink(linkID, new ManageInvitationsFragment$ResendResultListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getActionBar().setTitle(R.string.manage_invitations_title);
        // Hides the navigation drawer through the event bus while this screen is shown; the up
        // arrow is enabled only when LocalContextTools.isNotRegular returns true.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
