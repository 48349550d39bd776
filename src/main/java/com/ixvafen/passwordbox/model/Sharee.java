/*
 * Holds one share recipient: confirmation and visibility flags plus the contact; only visibility
 * changes after construction.
 */
package com.ixvafen.passwordbox.model;

import java.io.Serializable;

public class Sharee implements Serializable {
    private boolean isConfirmed;
    private boolean isVisible;
    /**
     * Java serialization also writes this contact, which must then be serializable when non-null.
     */
    private Contact contact;

    public Sharee(boolean isConfirmed, boolean isVisible, Contact contact) {
        this.isConfirmed = isConfirmed;
        this.isVisible = isVisible;
        this.contact = contact;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public Contact getContact() {
        return contact;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
