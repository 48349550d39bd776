/*
 * Serializable contact record with id, name, email and an int link id; the three-argument
 * constructor leaves linkId at its default of 0, so getLinkId returns 0 for contacts built that
 * way.
 */
package com.ixvafen.passwordbox.model;

import java.io.Serializable;

public class Contact implements Serializable {
    private long id;
    private String name;
    private String email;
    private int linkId;

    public Contact(long id, int linkId, String name, String email) {
        this.id = id;
        this.linkId = linkId;
        this.name = name;
        this.email = email;
    }

    public Contact(long id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public int getLinkId() {
        return linkId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
