package com.ixvafen.passwordbox.otto.event;

/**
 * Result of a sign-up for the given email.
 */
public class RegisterUserEvent {

    public enum Result {
        SUCCESS,
        FAILED,
        EMAIL_EXISTS,
        INVALID_EMAIL
    }

    public final Result result;
    public final String email;

    public RegisterUserEvent(Result result, String email) {
        this.result = result;
        this.email = email;
    }
}
