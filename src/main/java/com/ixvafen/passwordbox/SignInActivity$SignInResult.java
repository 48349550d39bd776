package com.ixvafen.passwordbox;

/**
 * Outcome of a sign-in attempt, posted on the bus by the session manager.
 */
public enum SignInActivity$SignInResult {
    SUCCESS,
    ERROR_CREDENTIALS,
    ERROR_TRY_AGAIN,
    ERROR_CONNECTIVITY
}
