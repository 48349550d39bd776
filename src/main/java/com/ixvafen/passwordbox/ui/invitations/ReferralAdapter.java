/*
 * Supplies one list row per referral. getView reuses a recycled row through its tagged view
 * holder. It then fills in the name or email, the text colour, and the pending or accepted markers
 * from the referral's invitation state. Pending rows show a resend button whose click goes to the
 * listener field, which the owning screen sets after creating the adapter.
 */
package com.ixvafen.passwordbox.ui.invitations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.Referral;

import java.util.List;

public class ReferralAdapter extends BaseAdapter {
    /**
     * Package-private so the owner can set it after construction; while null, resend clicks are
     * dropped.
     */
    ReferralAdapter$OnResendClickListener listener;
    /**
     * Positions index straight into this list, so it must not change while the list shows it.
     */
    private final List<Referral> referrals;

    private final Context context;

    public ReferralAdapter(Context context, List<Referral> referrals) {
        this.context = context;
        this.referrals = referrals;
    }

    @Override
    public int getCount() {
        return referrals.size();
    }

    private Referral getReferral(int position) {
        return referrals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the referral itself, not from the position.
        return getReferral(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return getReferral(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Referral referral = getReferral(position);
        ReferralAdapter$ViewHolder viewHolder;

        // A null view means there is no recycled row, so a new one is inflated, its children are
        // found once and stored as its tag; a recycled row reads that tag back.
        if (view == null) {
            // initial get item
            viewHolder = new ReferralAdapter$ViewHolder();
            view = View.inflate(context, R.layout.manage_invitations_item, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.person_name);
            viewHolder.emailView = (TextView) view.findViewById(R.id.person_email);
            viewHolder.pendingLabel = (TextView) view.findViewById(R.id.pending_label);
            viewHolder.acceptedIcon = (TextView) view.findViewById(R.id.accepted_icon);
            viewHolder.pendingContainer = view.findViewById(R.id.status_pending);
            viewHolder.resendButton = (ImageView) view.findViewById(R.id.resend_invitation);
            view.setTag(viewHolder);
        } else {
            // update item
            viewHolder = (ReferralAdapter$ViewHolder) view.getTag();
        }

        // With no name, the email goes on the name line and the separate email line is hidden,
        // e.g. a referral with only an email shows that address once.
        final boolean hasName = referral.getName() != null;
        viewHolder.nameView.setText(hasName ? referral.getName() : referral.getEmail());
        viewHolder.emailView.setVisibility(hasName ? View.VISIBLE : View.GONE);
        viewHolder.emailView.setText(referral.getEmail());

        // Accepted invitations get gray name text; every other state gets black.
        int currentColour = context.getResources().getColor(
                referral.getInvitationState() == Referral.InvitationState.STATE_ACCEPTED
                        ? R.color.etch_gray
                        : R.color.lock_black
        );
        viewHolder.nameView.setTextColor(currentColour);

        // Each visibility is set both ways on every call, because a recycled row may still show
        // the markers of the referral it held before.
        viewHolder.pendingLabel.setVisibility(referral.getInvitationState() == Referral.InvitationState.STATE_PENDING
                                                      ? View.VISIBLE
                                                      : View.GONE);
        viewHolder.acceptedIcon.setVisibility(referral.getInvitationState() == Referral.InvitationState.STATE_ACCEPTED
                                                      ? View.VISIBLE
                                                      : View.GONE);

        // pending container and resend button only for pending invitations
        viewHolder.pendingContainer
                .setVisibility(referral.getInvitationState() == Referral.InvitationState.STATE_PENDING
                                       ? View.VISIBLE
                                       : View.GONE);
        // A state that is neither pending nor accepted hides both markers, the pending container
        // and the resend button.
        viewHolder.resendButton
                .setVisibility(referral.getInvitationState() == Referral.InvitationState.STATE_PENDING
                                       ? View.VISIBLE
                                       : View.GONE);
        // A new listener is set on each bind, so a recycled button resends for the referral now
        // shown, not the earlier one.
        viewHolder.resendButton.setOnClickListener(new ReferralAdapter$ResendButtonClickListener(this, referral));


        return view;
    }
}
