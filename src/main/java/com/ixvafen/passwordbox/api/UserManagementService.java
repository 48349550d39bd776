package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.model.Member;

/**
 * Account operations of the signed-in member. Implemented by the JavaScript bridge (online), the
 * offline store and the proxy that switches between the two.
 */
public interface UserManagementService {

    /**
     * Result of asking the backend whether an email can be used for a new account.
     */
    public static enum EmailStatus {
        UNUSED, INVALID, ALREADY_USED, OTHER
    }

    Member getMember();

    void changeMasterPassword(String currentPassword, String newPassword, String email);

    void registerAutoLogin(long assetId);
}
