package com.ixvafen.passwordbox;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.fragment.ReferFriendsFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment;
import com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyTrustedInviteFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyTrustedPeopleFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyTrustedResendFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyTrustedRevokeFragment;
import com.ixvafen.passwordbox.ui.rewards.RewardsFragment;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import static com.ixvafen.passwordbox.AppDriver.row;
import static com.ixvafen.passwordbox.AppDriver.tap;
import static com.ixvafen.passwordbox.AppDriver.text;
import static com.ixvafen.passwordbox.AppDriver.type;
import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's plan, rewards, referrals and digital legacy, from the launcher: sign-in, then the
 * settings rows or the drawer's legacy row, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Used both to sign the owner in and as the friend's password at sign-up.
     */
    private static final String PASSWORD = StandInBackend.PASSWORD;
    /**
     * Static so the backend account is made once for the class; always read through owner(), which
     * creates it.
     */
    private static PBManager owner;
    private static PBManager friend;

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    private final AppDriver app = new AppDriver();

    @Test
    public void theAccountProfileShowsThePlanAndThePasswordsLeft() throws Exception {
        // Signing in is what earns the install reward the next wait depends on.
        MainActivity main = signedIn();
        // the first sign-in on a phone earns 5 passwords more than the free plan's 25; the app reads the
        // member again at its next load of the passwords, which may come before or after the reward
        int[] polls = {0};
        // Polls 0, 50, 100 and so on ask the backend for the member again; the other polls only
        // read the cached limit and count.
        app.await("the reward of the sign-in", () -> {
            if (polls[0]++ % 50 == 0) {
                get(FreemiumService.class).refreshMember();
            }
            // 30 is the 25 free passwords plus the 5 earned; 1 is the single asset owner() saved.
            return get(FreemiumService.class).getAssetsLimit() == 30 && get(PBCommunication.class).getPersonalAssetsCount() == 1;
        });
        SettingsFragment settings = app.settings(main);
        // One password of 30 used is shown as 3%.
        assertEquals("3% of your free passwords used", text(row(settings, "pref_account_profile"), R.id.autoFillerServiceStatus));

        app.tapPreference(settings, "pref_account_profile");

        app.screen(main, AccountProfileFragment.class);
        // 30 allowed minus 1 saved leaves 29, split into a tens digit 2 and a ones digit 9.
        assertEquals("2", AppDriver.text(main, R.id.tens_digit));
        assertEquals("9", AppDriver.text(main, R.id.ones_digit));
        assertEquals("/30", AppDriver.text(main, R.id.total_assets_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_free).getVisibility());
    }

    @Test
    public void goingPremiumWithoutPlayServicesOpensThePlansPageAndTheAccountStaysFree() throws Exception {
        MainActivity main = signedIn();
        app.tapPreference(app.settings(main), "pref_account_profile");
        app.screen(main, AccountProfileFragment.class);

        // Here the tap leads to a view intent for the plans page, not a purchase.
        tap(main, R.id.btn_yearly_plan);

        // Takes the activity the tap started off the shadow application's queue.
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.vault-service.example/premium", page.getDataString());
        assertTrue(get(FreemiumService.class).getPlanType().isFreeAccount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_free).getVisibility());
    }

    @Test
    public void theRewardsAreListedWithTheOnesEarned() throws Exception {
        MainActivity main = signedIn();
        // Waits for the reward first, so the install row is already marked done when the list
        // loads.
        app.await("the reward of the sign-in", () -> get(FreemiumService.class).getAssetsLimit() == 30);
        SettingsFragment settings = app.settings(main);

        app.tapPreference(settings, "pref_account_rewards");

        RewardsFragment rewards = app.screen(main, RewardsFragment.class);
        ListView list = (ListView) rewards.getView().findViewById(R.id.reward_list);
        // More than one child means both rows read below have been laid out.
        app.await("the rewards", () -> list.getAdapter() != null && list.getChildCount() > 1);
        View install = list.getChildAt(0);
        assertEquals(main.getString(R.string.reward_install_mobile), text(install, R.id.reward_title));
        assertEquals("+5", text(install, R.id.reward_value));
        assertEquals(View.VISIBLE, install.findViewById(R.id.reward_done).getVisibility());
        // INVISIBLE rather than GONE: a reward not yet earned keeps its row layout.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.reward_done).getVisibility());
    }

    @Test
    public void theFriendsWhoSignedUpWithTheReferralLinkAreListed() throws Exception {
        MainActivity main = signedIn();
        // Making the friend creates the owner first if needed, and signs up with the owner's id as
        // referrer.
        String friendEmail = email(friend());
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_account_profile");
        app.screen(main, AccountProfileFragment.class);

        tap(main, R.id.btn_refer);
        app.screen(main, ReferFriendsFragment.class);
        tap(main, R.id.refer_invitations);

        ManageInvitationsFragment invitations = app.screen(main, ManageInvitationsFragment.class);
        ListView list = (ListView) invitations.getView().findViewById(R.id.referrals);
        app.await("the referrals", () -> list.getAdapter() != null);
        // Builds the row from the adapter at position 1, whether or not the list has laid it out.
        View referral = list.getAdapter().getView(1, null, list); // 0 is the header
        assertEquals("Friend", text(referral, R.id.person_name));
        assertEquals(friendEmail, text(referral, R.id.person_email));
        assertEquals(View.VISIBLE, referral.findViewById(R.id.accepted_icon).getVisibility());
        // Exactly one referral sits between the header and the footer.
        assertEquals(3, list.getAdapter().getCount()); // header, the friend, footer
    }

    @Test
    public void aTrustedPersonIsInvitedInvitedAgainThenRevokedOnceTheyAccept() throws Exception {
        MainActivity main = signedIn();
        String heir = email(friend());
        // Opens the drawer row that leads to the legacy screen, as the next line checks.
        app.openRow(main, 5);
        app.screen(main, LegacyFragment.class);

        tap(main, R.id.invite_people_button);
        LegacyTrustedInviteFragment invite = app.screen(main, LegacyTrustedInviteFragment.class);
        type(main, R.id.sharee_search_text, heir);
        invite.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sharee_invite_contacts));
        app.screen(main, LegacyFragment.class);
        // The count reaches 1 only once the invitation has been stored and the list reloaded.
        app.await("one trusted person", () -> "1".equals(text(main, R.id.trusted_people_number)));
        // The newest legacy_invitation record must be addressed to the email typed above.
        assertEquals(heir, last("legacy_invitation"));

        tap(main, R.id.trusted_people_member);
        ListView people = trustedPeople(main);
        people.performItemClick(people.getChildAt(0), 0, 0);
        app.screen(main, LegacyTrustedResendFragment.class);
        assertEquals(heir, text(main, R.id.sharee_email));
        // Counted before the resend because earlier work may already have stored invitations; the
        // resend must add exactly one.
        int invitations = StandInBackend.server().records("legacy_invitation").size();
        tap(main, R.id.button_resend);
        app.screen(main, LegacyTrustedPeopleFragment.class);
        assertEquals(invitations + 1, StandInBackend.server().records("legacy_invitation").size());

        // The friend accepts through the backend by the owner's member id; going back and opening
        // the list again fetches the new state.
        StandInBackend.await(friend().invitations().acceptInvitation(memberId(owner())));
        main.onBackPressed();
        app.screen(main, LegacyFragment.class);
        tap(main, R.id.trusted_people_member);
        people = trustedPeople(main);
        // Once accepted, the same row opens the revoke screen instead of resend.
        people.performItemClick(people.getChildAt(0), 0, 0);
        app.screen(main, LegacyTrustedRevokeFragment.class);
        tap(main, R.id.button_revoke);

        ListView left = (ListView) app.screen(main, LegacyTrustedPeopleFragment.class).getView().findViewById(R.id.trusted_list);
        // An adapter with no rows means the revoke reached the server and the list was fetched
        // again.
        app.await("nobody trusted", () -> left.getAdapter() != null && left.getAdapter().getCount() == 0);
    }

    /** The trusted people screen once its list is fetched. */
    private ListView trustedPeople(MainActivity main) throws Exception {
        LegacyTrustedPeopleFragment screen = app.screen(main, LegacyTrustedPeopleFragment.class);
        ListView list = (ListView) screen.getView().findViewById(R.id.trusted_list);
        // At least one laid-out child, so getChildAt(0) is not null for the click.
        app.await("the trusted people", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private MainActivity signedIn() throws Exception {
        return app.signedIn(email(owner()), PASSWORD);
    }

    /**
     * Reads the "to" field of the newest record of that kind; with no records, index -1 makes the
     * get throw.
     */
    private static String last(String kind) throws Exception {
        com.google.gson.JsonArray records = StandInBackend.server().records(kind);
        return records.get(records.size() - 1).getAsJsonObject().get("to").getAsString();
    }

    private static String email(PBManager member) {
        return member.getDelegate().getCurrentAccountState().getMember().getEmail();
    }

    private static Long memberId(PBManager member) {
        return member.getDelegate().getCurrentAccountState().getMember().getId();
    }

    /** A member of the stand-in backend with one saved password (made once). */
    private static synchronized PBManager owner() throws Exception {
        // synchronized and lazy, so only the first caller makes the account and every later test
        // reuses it.
        if (owner == null) {
            owner = StandInBackend.newAccount();
            // The password is encrypted with the owner's content encryption key before upload, so
            // the asset holds only ciphertext.
            String cek = owner.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
            MainJobsTest.NamedAsset asset = new MainJobsTest.NamedAsset();
            asset.setPasswordK(SimpleCryptoUtils.encryptData("pa55 word", cek));
            // await blocks until the backend has stored the asset.
            StandInBackend.await(owner.assets().createAsset(asset));
        }
        return owner;
    }

    /** A member who signed up with the owner's referral link (made once). */
    private static synchronized PBManager friend() throws Exception {
        // Made once, like the owner, through the same locking pattern.
        if (friend == null) {
            friend = StandInBackend.newManager();
            // Putting the owner's id in both the email and the referrer entry ties the friend to
            // this owner, which the referral list then shows.
            StandInBackend.await(friend.member().createMember("Friend", "friend." + memberId(owner()) + "@example.com",
                    PASSWORD, Collections.<String, Object>singletonMap("referrer", memberId(owner()))));
        }
        return friend;
    }
}
