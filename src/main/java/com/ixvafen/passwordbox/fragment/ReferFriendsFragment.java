/*
 * Wires four buttons to a SocialSharing helper built around this fragment, which also follows the
 * fragment's lifecycle. Its session is restored from saved state when the view is created, and its
 * callback is registered from onStart to onStop. Every activity result is handed on to it. The
 * Twitter intent is looked up once at view creation and reused on each click. onClick matches the
 * clicked view's id, and the invitations button adds the invitations screen rather than sharing.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.SocialSharing;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment;

/**
 * Invites friends with the user's referral link, by email, Twitter or Facebook (SocialSharing
 * reports each share as a reward task), and opens the list of invitations already sent. The
 * Twitter button shows only when a Twitter app can take the link.
 */
public class ReferFriendsFragment extends PasswordBoxFragment implements View.OnClickListener {

    /**
     * Created in onViewCreated, so onStart, onStop, onActivityResult and onClick all expect the
     * view to have been created first.
     */
    SocialSharing socialSharing;
    /**
     * Null when no Twitter app is installed.
     */
    Intent twitterIntent;

    public static Fragment newInstance(Context context) {
        return instantiate(context, ReferFriendsFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialSharing = new SocialSharing(this);
        // savedInstanceState is null on a first launch and is passed on as is.
        socialSharing.restoreSession(savedInstanceState);
        twitterIntent = socialSharing.findTwitterIntent();
        view.findViewById(R.id.refer_email).setOnClickListener(this);
        view.findViewById(R.id.refer_facebook).setOnClickListener(this);
        View twitter = view.findViewById(R.id.refer_twitter);
        twitter.setOnClickListener(this);
        // A GONE button takes no clicks, so onClick passes shareOnTwitter only an intent that the
        // lookup found.
        twitter.setVisibility(twitterIntent != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.refer_invitations).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        socialSharing.registerCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        socialSharing.unregisterCallback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on every result without checking the request code.
        socialSharing.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle(R.string.refer_friends_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refer_email) {
            socialSharing.shareByEmail();
        } else if (id == R.id.refer_twitter) {
            socialSharing.shareOnTwitter(twitterIntent);
        } else if (id == R.id.refer_facebook) {
            socialSharing.shareOnFacebook();
        } else if (id == R.id.refer_invitations) {
            // The current activity serves both as the host for the new screen and as its context.
            FragmentUtils.addFragment(getActivity(), ManageInvitationsFragment.newInstance(getActivity()));
        }
    }
}
