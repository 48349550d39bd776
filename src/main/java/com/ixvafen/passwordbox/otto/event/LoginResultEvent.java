package com.ixvafen.passwordbox.otto.event;

/**
 * Result of a login attempt. The source tells which path produced it: the offline login from
 * local data (USER_OFFLINE) or the background page (USER_BRIDGE). A failure carries an error
 * code: -2 when the credentials were refused, -1 when the login could not be completed.
 */
public class LoginResultEvent {

    public enum State {
        FAIL,
        SUCCEED
    }

    public enum Source {
        USER_OFFLINE,
        USER_BRIDGE
    }

    public final State state;
    public final Source source;
    public final int errorCode;
    public final String email;
    public final String password;

    private LoginResultEvent(State state, Source source, int errorCode, String email, String password) {
        this.state = state;
        this.source = source;
        this.errorCode = errorCode;
        this.email = email;
        this.password = password;
    }

    public static LoginResultEvent success(Source source) {
        return success(source, null, null);
    }

    public static LoginResultEvent success(Source source, String email, String password) {
        return new LoginResultEvent(State.SUCCEED, source, 0, email, password);
    }

    /**
     * Same as success(source, email, password).
     */
    public static LoginResultEvent create(Source source, String email, String password) {
        return success(source, email, password);
    }

    /**
     * A failure without details: the login could not be completed (-1).
     */
    public static LoginResultEvent failure(Source source) {
        return failure(source, -1, null, null);
    }

    public static LoginResultEvent failure(Source source, int errorCode, String email, String password) {
        return new LoginResultEvent(State.FAIL, source, errorCode, email, password);
    }

    /**
     * Same as failure(source, errorCode, email, password); the code is passed on as given.
     */
    public static LoginResultEvent error(Source source, int errorCode, String email, String password) {
        return failure(source, errorCode, email, password);
    }
}
