package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;

/**
 * A {@code ManagerDelegate} contains a single source of truth regarding the current state of the account-specific data on the
 * {@link com.ixvafen.api.v0.PBManager} instance.
 */
public class ManagerDelegate {

    private AccountState currentAccountState = AccountState.NO_ACCOUNT_STATE;

    public AccountState getCurrentAccountState() {
        return currentAccountState;
    }

    /*package*/ void setCurrentAccountState(AccountState accountState) {
        // A null state is stored as NO_ACCOUNT_STATE, so this field never holds null.
        if (accountState == null) {
            currentAccountState = AccountState.NO_ACCOUNT_STATE;
        } else {
            currentAccountState = accountState;
        }
    }

    /*package*/ boolean hasValidAuthenticationData() {
        AuthenticationData authenticationData = currentAccountState.getAuthenticationData();
        // Valid only when a real account is loaded and both the session token and the CSRF token
        // are present. Either token alone is not enough.
        return currentAccountState != AccountState.NO_ACCOUNT_STATE && authenticationData != null
                    && authenticationData.getSessionToken() != null && authenticationData.getCsrfToken() != null;
    }

    /**
     * Goes back to NO_ACCOUNT_STATE through the setter's null rule.
     */
    public void resetAccountState() {
        setCurrentAccountState(null);
    }
}
