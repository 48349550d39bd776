package com.ixvafen.passwordbox.otto.event;

/**
 * Posted by the first sign-up step to move to the confirmation step. The fields keep the order
 * of the constructor's arguments: the sign-up form passes its name, email and password fields in
 * that order and the sign-up host hands email, password and hint on in the same order.
 */
public class ConfirmPasswordEvent {
    public final String email;
    public final String password;
    public final String hint;

    public ConfirmPasswordEvent(String email, String password, String hint) {
        this.email = email;
        this.password = password;
        this.hint = hint;
    }
}
