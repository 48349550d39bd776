package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.exceptions.AccountLoginRequiredException;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import retrofit.RetrofitError;

import static com.ixvafen.passwordbox.dagger.StandInBackend.PASSWORD;
import static com.ixvafen.passwordbox.dagger.StandInBackend.await;
import static com.ixvafen.passwordbox.dagger.StandInBackend.awaitError;
import static com.ixvafen.passwordbox.dagger.StandInBackend.loggedIn;
import static com.ixvafen.passwordbox.dagger.StandInBackend.newAccount;
import static com.ixvafen.passwordbox.dagger.StandInBackend.newManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The account the tests share, and the manager that created it. */
    private static PBManager creator;

    private static synchronized PBManager creator() throws Exception {
        if (creator == null) {
            creator = newAccount();
        }
        return creator;
    }

    private static String email() throws Exception {
        return creator().getDelegate().getCurrentAccountState().getAuthenticationData().getEmailAddress();
    }

    @Test
    public void createMemberSignsUpWithTheNormalisedEmailAndLogsIn() throws Exception {
        PBManager manager = newManager();
        Member member = await(manager.member().createMember("Ann Example", "  Ann.Example@Example.COM ", PASSWORD,
                new HashMap<String, Object>()));

        assertNotNull(member.getId());
        assertEquals("ann.example@example.com", member.getEmail());
        AccountState state = manager.getDelegate().getCurrentAccountState();
        assertSame(member, state.getMember());
        assertEquals(state.getKeyMaterial().getPublicKeyAsString(), member.getPublicKey());
        assertTrue(manager.getDelegate().hasValidAuthenticationData());
        assertTrue(await(newManager().authentication().login("  Ann.Example@Example.COM ", PASSWORD)));
    }

    @Test
    public void loginUnwrapsTheKeysTheAccountWasCreatedWith() throws Exception {
        PBManager manager = newManager();
        assertTrue(await(manager.authentication().login(email(), PASSWORD)));

        AccountState state = manager.getDelegate().getCurrentAccountState();
        AccountState created = creator().getDelegate().getCurrentAccountState();
        assertEquals(created.getMember().getId(), state.getMember().getId());
        assertEquals(created.getKeyMaterial().getContentEncryptionKeyAsHexString(),
                state.getKeyMaterial().getContentEncryptionKeyAsHexString());
        assertTrue(manager.getDelegate().hasValidAuthenticationData());
    }

    @Test
    public void tryAutoLoginOpensANewSessionFromTheStoredToken() throws Exception {
        PBManager manager = loggedIn(email());
        AuthenticationData authenticationData = manager.getDelegate().getCurrentAccountState().getAuthenticationData();
        String firstSession = authenticationData.getSessionToken();

        assertTrue(await(manager.authentication().tryAutoLogin()));
        assertNotEquals(firstSession, authenticationData.getSessionToken());
        assertNotNull(await(manager.blockedItems().getBlockedItems(true)));
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheAccount() throws Exception {
        PBManager manager = loggedIn(email());
        String cookie = manager.getDelegate().getCurrentAccountState().getAuthenticationData().getSessionTokenAsCookie();

        assertTrue(await(manager.authentication().logout()));
        assertSame(AccountState.NO_ACCOUNT_STATE, manager.getDelegate().getCurrentAccountState());
        assertEquals(401, status(awaitError(manager.getService().getBlockedItems(cookie))));
    }

    @Test
    public void memberIsReadAndUpdatedAndItsLastUpdateTimeFollows() throws Exception {
        PBManager manager = loggedIn(email());
        AccountState state = manager.getDelegate().getCurrentAccountState();
        Member member = await(manager.member().getMember());
        assertSame(state.getMember(), member);

        long beforeUpdate = System.currentTimeMillis() / 1000 * 1000;
        Member updated = await(manager.member().updateMember(member));
        assertNotSame(member, updated);
        assertEquals(member.getId(), updated.getId());
        assertSame(updated, state.getMember());

        assertTrue(await(manager.member().getLastDataUpdatedTimestamp()).getLastDataUpdate().getTime() >= beforeUpdate);
        assertTrue(manager.getDelegate().hasValidAuthenticationData());
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        PBManager manager = newManager();
        assertEquals(401, status(awaitError(manager.authentication().login(email(), "Wrong pass1"))));
        assertFalse(manager.getDelegate().hasValidAuthenticationData());
    }

    @Test
    public void createMemberWithAnEmailAlreadyUsedIsRefused() throws Exception {
        PBManager manager = newManager();
        assertEquals(422, status(awaitError(manager.member().createMember("Someone Else", email().toUpperCase(), PASSWORD,
                new HashMap<String, Object>()))));
        assertSame(AccountState.NO_ACCOUNT_STATE, manager.getDelegate().getCurrentAccountState());
    }

    @Test
    public void callsBeforeLoginAskForALogin() throws Exception {
        PBManager manager = newManager();
        try {
            manager.assets().getAssets(false);
            fail("a call before login must be refused");
        } catch (AccountLoginRequiredException expected) {
        }
    }

    private static int status(Throwable error) {
        return ((RetrofitError) error).getResponse().getStatus();
    }
}
