/*
 * Immutable sharing data: member id, name, email and a legacy flag, all set once by the
 * constructor.
 */
package com.ixvafen.passwordbox.model;

import com.google.gson.annotations.SerializedName;

public class SharingRequest {
    /**
     * Gson reads and writes this field under the key member_id; the other fields keep their own
     * names.
     */
    @SerializedName("member_id")
    private int memberId;
    private String name;
    private String email;
    private boolean legacy;

    public SharingRequest(int memberId, String name, String email, boolean legacy) {
        this.memberId = memberId;
        this.name = name;
        this.email = email;
        this.legacy = legacy;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLegacy() {
        return legacy;
    }
}
